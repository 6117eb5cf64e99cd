/*
 * Checks two upgrade services against tables rebuilt before each test, calling each service's hook
 * directly with null arguments rather than through UpgradeRunner. The helpers insert rows through
 * DB and read tables back as "fid:value" strings, so each assertion compares a whole table with an
 * expected list.
 */
package kd.bos.image.upgradeservice;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeServiceTest {

    private static final long PRESET = 2082108066085595136L;
    private static final String INDEX_FIELDS = "select fid, findexfield as v from t_bas_invoice order by fid";

    @Before
    public void schema() {
        // Dropping every object before rerunning schema.sql keeps rows from one test out of the
        // next.
        sql("drop all objects; runscript from 'classpath:/schema.sql'");
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.base, sql, params);
    }

    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("test", DBRoute.base, sql)) {
            // A null value becomes the text "null" through string concatenation, which is what the
            // language-table assertion expects.
            rows.add(row.getLong("fid") + ":" + row.getString("v"));
        }
        return rows;
    }

    /**
     * keyValues holds name and value pairs, so an odd count throws on the missing value.
     */
    private static void invoice(long fid, String type, String indexField, String... keyValues) {
        sql("insert into t_bas_invoice values (?, ?, ?)", fid, type, indexField);
        for (int i = 0; i < keyValues.length; i += 2) {
            sql("insert into t_bas_invoicekey values (?, ?, ?)", fid, keyValues[i], keyValues[i + 1]);
        }
    }

    private static UpgradeResult fillIndexFields() {
        return new InvoiceIndexFieldUpgradeServiceImp().beforeExecuteSqlWithResult(null, null, null, null);
    }

    @Test
    public void strayImcRowGivesWayToPreset() {
        String imc = "select fid, fenable as v from t_bas_imageconfig";
        sql("insert into t_bas_imageconfig values (?, 'IMC', '0')", PRESET);
        assertTrue(new AddImcImageSysUpgradeServiceImpl().afterExecuteSqlWithResult(null, null, null, null).isSuccess());
        assertEquals(List.of(PRESET + ":0"), rows(imc));

        sql("insert into t_bas_imageconfig values (7, 'IMC', '1')");
        sql("insert into t_bas_imageconfig_l values (?), (7)", PRESET);
        // With a stray IMC row 7 and its language row added, only the preset row is left
        // afterwards, and it now holds row 7's enable flag of 1.
        assertTrue(new AddImcImageSysUpgradeServiceImpl().afterExecuteSqlWithResult(null, null, null, null).isSuccess());
        assertEquals(List.of(PRESET + ":1"), rows(imc));
        assertEquals(List.of(PRESET + ":null"), rows("select fid, null as v from t_bas_imageconfig_l"));
    }

    @Test
    public void unfilledTrainAndAirplaneInvoicesGetTheirIndexField() {
        invoice(1, "9", " ", "invoiceDate", "2024-01-02", "trainNum", "G7", "printingSequenceNo", "P1");
        invoice(2, "10", " ", "printNum", "N3", "electronicTicketNum", "E1", "customerIdentityNum", "C2");
        // A single space marks an unfilled index field; invoice 3 is already filled and invoice 4
        // has another type, so only two rows are upgraded.
        invoice(3, "9", "done", "trainNum", "G8");
        invoice(4, "1", " ", "trainNum", "G9");
        assertEquals("发票数据升级成功，共升级2条数据。", fillIndexFields().getLog());
        // Each expected value is in a different order from the order its keys were inserted, so
        // the service sets the order.
        assertEquals(List.of("1:P1|G7|2024-01-02", "2:E1|C2|N3", "3:done", "4: "), rows(INDEX_FIELDS));

        // A second run finds nothing left to fill and still reports success.
        UpgradeResult rerun = fillIndexFields();
        assertTrue(rerun.isSuccess());
        assertEquals("没有需要进行升级的发票数据。", rerun.getLog());
    }

    @Test
    public void failedBatchRollsBackEveryInvoice() {
        invoice(1, "9", " ", "trainNum", "G7");
        // The 200-character values make the batch fail, and invoice 1 stays blank as well, so its
        // update is rolled back with the rest.
        invoice(2, "10", " ", "printNum", "x".repeat(200), "electronicTicketNum", "x".repeat(200));
        UpgradeResult result = fillIndexFields();
        assertFalse(result.isSuccess());
        assertNotNull(result.getErrorInfo());
        assertEquals(List.of("1: ", "2: "), rows(INDEX_FIELDS));
    }
}
