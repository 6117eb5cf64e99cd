/*
 * Replaces a stray IMC image configuration with the preset one after the upgrade SQL has run. It
 * reads every t_bas_imageconfig row numbered IMC and picks one whose fid differs from the preset
 * fid. It deletes that row and its multilingual row, then copies its fenable value onto the preset
 * row. When only the preset row exists nothing changes, and the result always reports success.
 */
package kd.bos.image.upgradeservice;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * @desc:多账户影像设置 升级服务
 */
public class AddImcImageSysUpgradeServiceImpl implements IUpgradeService {

    /**
     * This can return the preset row as well as others, so the loop below filters the preset out
     * by fid.
     */
    private static final String QUERY_IMC = "select fid, fenable from t_bas_imageconfig where fnumber = 'IMC'";

    /** 预置的多账户影像(fnumber=IMC)fid */
    private static final Long PRESET_IMC_FID = 2082108066085595136L;

    /** 删除原已存在的IMC影像配置*/
    private static final String DELETE_PRE_IMC = "delete from t_bas_imageconfig where fid = ?";
    /** 删除原已存在的IMC影像多语言 */
    private static final String DELETE_PRE_IMC_L = "delete from t_bas_imageconfig_l where fid = ?";
    /** 更新启用状态 */
    private static final String UPDATE_IMC_ENABLE = "update t_bas_imageconfig set fenable = ? where fid = " + PRESET_IMC_FID;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult upgradeResult = new UpgradeResult();

        // The value 0 means there is nothing to delete. If several non-preset rows exist, each one
        // overwrites this, so only the last row read is removed.
        Long needDelImcFid = 0L;
        String enable = "";
        try (DataSet imcConfigInfo = DB.queryDataSet("AddImcImageSys_queryImc", DBRoute.base, QUERY_IMC)) {
            while (imcConfigInfo.hasNext()) {
                Row row = imcConfigInfo.next();
                Long fid = row.getLong("fid");
                if (!PRESET_IMC_FID.equals(fid)) {
                    needDelImcFid = fid;
                    enable = row.getString("fenable");
                }
            }
        }

        // 删除原已存在的IMC影像
        if (needDelImcFid != 0L) {
            // The configuration row and its multilingual rows share the fid, so one parameter
            // array serves both deletes. The saved enable flag is then written to the preset row
            // so the removed row's state carries over.
            Object[] param = {needDelImcFid};
            DB.execute(DBRoute.base, DELETE_PRE_IMC, param);
            DB.execute(DBRoute.base, DELETE_PRE_IMC_L, param);
            // 更新启用状态
            DB.execute(DBRoute.base, UPDATE_IMC_ENABLE, new Object[]{enable});
        }
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }
}
