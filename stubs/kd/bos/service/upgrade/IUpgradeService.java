/* Stands in for the host platform's IUpgradeService. */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return success();
    }

    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return success();
    }

    private static UpgradeResult success() {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        return result;
    }
}
