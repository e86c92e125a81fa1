// Stand-in for the ERP application server's action dispatcher and scheduler: starts one job of
// this project the way the host would. See README.md.
//   action <tranId> <xtraParams>   runs UNSHSBC.actionHandler and prints its ROOT/STATUS/RESULT XML
//   schedule <schedulerXmlFile>    runs ScheduledSFTPUploader.schedule with the file's XML
package ibase.host;

import ibase.bankIntegration.scheduledSFTP.ScheduledSFTPUploader;
import ibase.bankIntegration.unsHsbc.UNSHSBC;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.ConnDriver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

public class HostMain {
    public static void main(String[] args) throws Exception {
        if (args.length == 3 && args[0].equals("action")) {
            try (Connection conn = new ConnDriver().getConnectDB("APPDB")) {
                System.out.println(new UNSHSBC().actionHandler(args[1], args[2], conn));
            }
        } else if (args.length == 2 && args[0].equals("schedule")) {
            Schedule job = new ScheduledSFTPUploader();
            job.schedule(new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8"));
        } else {
            System.err.println("usage: action <tranId> <xtraParams> | schedule <schedulerXmlFile>");
            System.exit(2);
        }
    }
}
