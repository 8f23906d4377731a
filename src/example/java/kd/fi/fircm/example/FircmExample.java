/*
 * Seeds the databases and the entity store from a data folder, runs the five upgrade services as
 * the upgrade host would, then passes a root-reset event to the org change plug-in and prints its
 * report. Loading must come first, because the services and the plug-in read what was loaded. Each
 * service runs its before hook and then its after hook, and one summary line per service joins the
 * two results.
 */
package kd.fi.fircm.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fircm.orgchange.OrgRootChangeServicePlugin;
import kd.fi.fircm.upgradeservice.CreditFileOrgUpgradeServiceImpl;
import kd.fi.fircm.upgradeservice.FircmAppParamTransferServiceImpl;
import kd.fi.fircm.upgradeservice.MultilingualFieldUpgradeServiceImpl;
import kd.fi.fircm.upgradeservice.SynCreditArgToWFSettingServiceImpl;
import kd.fi.fircm.upgradeservice.WfTemplateUpgradeServiceImpl;

/**
 * Plays the host platform's part: loads a data folder into the databases and the entity store, calls
 * the five upgrade services as the upgrade host does, and hands a root-reset event to the org change
 * plug-in.
 */
public class FircmExample {

    /**
     * The anonymous subclass keeps the generic type, so fastjson builds each entity's value as a
     * list of row maps rather than as a plain JSON array.
     */
    private static final TypeReference<List<Map<String, Object>>> ROWS = new TypeReference<List<Map<String, Object>>>() {
    };

    public static void main(String[] args) throws IOException {
        // Without an argument, the folder is resolved against the working directory.
        Path folder = Paths.get(args.length > 0 ? args[0] : "src/example/data");
        for (String route : new String[]{"ssc", "sys", "wf"}) {
            // The first statement on a route also creates that route's tables from the classpath
            // schema, so each folder script runs against tables that already exist.
            DB.execute(DBRoute.of(route), read(folder.resolve(route + ".sql")));
        }
        // entities.json is one object keyed by entity name, and each value is an array of rows.
        JSONObject entities = JSON.parseObject(read(folder.resolve("entities.json")));
        for (String entity : entities.keySet()) {
            QueryServiceHelper.put(entity, entities.getObject(entity, ROWS));
        }

        IUpgradeService[] services = {new CreditFileOrgUpgradeServiceImpl(), new FircmAppParamTransferServiceImpl(),
                new MultilingualFieldUpgradeServiceImpl(), new SynCreditArgToWFSettingServiceImpl(),
                new WfTemplateUpgradeServiceImpl()};
        for (IUpgradeService service : services) {
            // The five services read none of the version, iteration, dbKey and SQL file arguments.
            UpgradeResult before = service.beforeExecuteSqlWithResult(null, null, null, null);
            UpgradeResult after = service.afterExecuteSqlWithResult(null, null, null, null);
            // Success needs both hooks to succeed. The log and error text come from the before
            // hook when it is not null, else from the after hook, so a null before log and an
            // after log of x prints x.
            System.out.printf("%s: success=%s, log=%s, errorInfo=%s%n", service.getClass().getSimpleName(),
                    before.isSuccess() && after.isSuccess(), Objects.toString(before.getLog(), after.getLog()),
                    Objects.toString(before.getErrorInfo(), after.getErrorInfo()));
        }

        // The event's variables are the file's raw text.
        KDBizEvent event = new KDBizEvent(read(folder.resolve("event.json")));
        Object report = new OrgRootChangeServicePlugin().handleEvent(event);
        System.out.println(JSON.toJSONString(report, SerializerFeature.PrettyFormat));
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
