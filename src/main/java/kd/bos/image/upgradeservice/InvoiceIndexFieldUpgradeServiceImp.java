/*
 * Fills the empty findexfield of train (type 9) and airplane (type 10) invoices before the upgrade
 * SQL runs. For each invoice it reads three chosen rows from t_bas_invoicekey as "key=value"
 * strings and groups them by fid. It joins each group into one indexfield value with
 * CustomSortConcatAggFunction and unions both invoice kinds. It then writes the values back in one
 * batch inside a new transaction. Already filled invoices are not selected, so a rerun only
 * touches rows still holding a single space.
 */
package kd.bos.image.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.image.algo.CustomSortConcatAggFunction;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class InvoiceIndexFieldUpgradeServiceImp implements IUpgradeService {
	
	/** 此处需要筛选出已经升级成功但是没有填充 findexfield 字段的发票信息  */
    private static final String QUERY_SQL_TRAIN =
            "select fid, concat(concat(finvoicekey, '='), finvoicevalue) as propmap "
            + "from t_bas_invoicekey where (fid in (select fid "
            + "from t_bas_invoice where finvoicetype = '9' and findexfield = ' ')) "
            + "and finvoicekey in ('printingSequenceNo', 'trainNum', 'invoiceDate')";
    
    private static final String QUERY_SQL_AIRPLANE =
            "select fid, concat(concat(finvoicekey, '='), finvoicevalue) as propmap "
            + "from t_bas_invoicekey where (fid in (select fid "
            + "from t_bas_invoice where finvoicetype = '10' and findexfield = ' ')) "
            + "and finvoicekey in ('electronicTicketNum', 'customerIdentityNum', 'printNum')";
    
    private static final String UPDATE_SQL = "update t_bas_invoice set findexfield = ? where fid = ?";
    
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
	    	
	        UpgradeResult result = new UpgradeResult();
	        
	        // Both queries derive their algo keys from this prefix, and the suffixes _0 and _1
	        // keep them apart.
	        String algoKey = "upgradeIndexFieldOfInvoice";
		
            try (DataSet dSetT = DB.queryDataSet(algoKey + "_0", DBRoute.base, QUERY_SQL_TRAIN);
            			DataSet dSetA = DB.queryDataSet(algoKey + "_1", DBRoute.base, QUERY_SQL_AIRPLANE);) {
		        // Grouping by fid collapses each invoice's propmap rows into one row. Its
		        // indexfield column comes from CustomSortConcatAggFunction, given "pti" for train
		        // data and "ecp" for airplane data, with "|" as the separator.
		        try (DataSet resultSetT = dSetT.groupBy(new String[]{"fid"})
		                	.agg(new CustomSortConcatAggFunction("pti", "|"), "propmap", "indexfield").finish();
		                DataSet resultSetA = dSetA.groupBy(new String[]{"fid"})
		        	            .agg(new CustomSortConcatAggFunction("ecp", "|"), "propmap", "indexfield").finish();
		        ) {
		
		            // The union works because both grouped sets carry the same fid and indexfield
		            // columns.
		            try (DataSet resultSet = resultSetT.union(resultSetA)) {
		                // An empty union skips the transaction entirely and reports success with a
		                // nothing-to-upgrade log.
		                if (resultSet.hasNext()) {
		                	List<Object[]> params = new ArrayList<Object[]>(16);
		                	for (Row r : resultSet) {
		                		// The parameter order matches UPDATE_SQL: indexfield for the set
		                		// clause first, then fid for the where clause.
		                		Object[] paramArr = new Object[2];
		                		paramArr[0] = r.getString("indexfield");
		                		paramArr[1] = r.getLong("fid");
		                		params.add(paramArr);
		                	}
		                	
		                	// 写数据库
		                	try (TXHandle h = TX.requiresNew("sys_image_invoice_update")) {
		                		// requiresNew runs the batch in its own transaction. Any Throwable
		                		// marks it for rollback, so no partial batch is committed, and the
		                		// message is returned in the result instead of being thrown.
		                		try {
		                			DB.executeBatch(DBRoute.base, UPDATE_SQL, params);
		                			// The logged count is the number of parameter rows, which is
		                			// one per grouped invoice fid.
		                			result.setLog(String.format(ResManager.loadKDString("发票数据升级成功，共升级%s条数据。",
		                					"InvoiceIndexFieldUpgradeServiceImp_0",
		                					"bos-image-upgradeservice", new Object[0]), params.size()));
		                			result.setSuccess(true);
		                		} catch (Throwable t) {
		                			// 回滚事务
		                			h.markRollback();
		                			result.setErrorInfo(t.getMessage());
		                			result.setLog(ResManager.loadKDString("发票数据升级失败。", "InvoiceIndexFieldUpgradeServiceImp_1",
		                					"bos-image-upgradeservice", new Object[0]));
		                			result.setSuccess(false);
		                		}
		                	}
		                } else {
		                    result.setLog(ResManager.loadKDString("没有需要进行升级的发票数据。",
		                            "InvoiceIndexFieldUpgradeServiceImp_2",
		                            "bos-image-upgradeservice", new Object[0]));
		                    result.setSuccess(true);
		                }
		            }
		        }
            }
        // Errors raised by the queries or the grouping are not caught here and propagate to the
        // caller.
        return result;
    }
}
