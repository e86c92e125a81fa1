// Stand-in for the ERP application server's scheduler contract: the host calls these on a scheduled job.
package ibase.scheduler.utility.interfaces;

import java.util.HashMap;

public interface Schedule {
    String schedule(HashMap arguments) throws Exception;

    String schedule(String name) throws Exception;

    String schedulePriority(String argName) throws Exception;
}
