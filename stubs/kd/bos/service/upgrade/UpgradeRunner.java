/* Stands in for the host platform's upgrade process: args are an SQL file, then upgrade service classes. */
package kd.bos.service.upgrade;

import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UpgradeRunner {

    public static void main(String[] args) throws Exception {
        IUpgradeService[] services = new IUpgradeService[args.length - 1];
        for (int i = 0; i < services.length; i++) {
            services[i] = (IUpgradeService) Class.forName(args[i + 1]).getDeclaredConstructor().newInstance();
        }
        report(services, true, args[0]);
        for (String sql : Files.readString(Path.of(args[0])).split(";")) {
            if (!sql.isBlank()) {
                DB.execute(DBRoute.base, sql, new Object[0]);
            }
        }
        report(services, false, args[0]);
    }

    private static void report(IUpgradeService[] services, boolean before, String sqlFile) {
        for (IUpgradeService service : services) {
            UpgradeResult result = before ? service.beforeExecuteSqlWithResult(null, null, null, sqlFile)
                    : service.afterExecuteSqlWithResult(null, null, null, sqlFile);
            System.out.printf("%s %s: success=%s, log=%s, errorInfo=%s%n", service.getClass().getName(),
                    before ? "before" : "after", result.isSuccess(), result.getLog(), result.getErrorInfo());
        }
    }
}
