/*
 * Runs the scheduled upload job against a local SFTP server. Each test gets a fresh database and
 * bank folder, with one old BANK_EPAY_STATUS row as a baseline. The tests check which files reach
 * the server's "in" folder, how many status rows exist and what is left in XML_files. They cover
 * generating and then uploading, uploading existing files unchanged, a refused login, and a run in
 * which one file can't be generated.
 */
package ibase.bankIntegration.scheduledSFTP;

import static ibase.bankIntegration.TestBank.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bank.sftp.BankSftpServer;
import ibase.scheduler.utility.interfaces.Schedule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScheduledSFTPUploaderTest {
    @TempDir
    Path dir;
    SshServer bankServer;
    Path xmlFiles;

    @BeforeEach
    void startBank() throws Exception {
        // Port 0 takes a free port. The login is the same one that newBank writes into
        // PAY_INT_ARGS, so it succeeds unless a test changes it.
        bankServer = BankSftpServer.start(0, dir.resolve("server"), "erp", "secret");
        // uploadFileToSFTP changes into sftp_remote_folder "in", which must already exist under
        // the server's root folder.
        Files.createDirectories(dir.resolve("server/in"));
        // The bank is created after the server starts, because PAY_INT_ARGS needs the port that
        // was actually taken.
        xmlFiles = newBank(dir.resolve("bank"), bankServer.getPort());
        // The baseline row, an hour old, makes every count start at 1. The one-minute window in
        // the assertion on recorded uploads excludes it.
        sql("INSERT INTO BANK_EPAY_STATUS VALUES ('P000', 'File Uploaded to Bank''s SFTP Server', "
                + "LOCALTIMESTAMP - INTERVAL '1' HOUR)");
    }

    @AfterEach
    void stopBank() throws Exception {
        bankServer.stop();
    }

    private void runSchedule() throws Exception {
        Schedule job = new ScheduledSFTPUploader();
        // The job gets its user info and the BANK_CODE parameter of the paying bank as one XML
        // string.
        job.schedule("<SCHEDULE id=\"SFTP1\"><USERINFOXML><USER_INFO><TRANS_DB>APPDB</TRANS_DB></USER_INFO></USERINFOXML>"
                + "<ACTUALPARAMETER name=\"BANK_CODE\">HSBC</ACTUALPARAMETER></SCHEDULE>");
    }

    private String[] sent() {
        String[] names = dir.resolve("server/in").toFile().list();
        // File.list gives no fixed order, so the names are sorted before they are compared with a
        // sorted list.
        Arrays.sort(names);
        return names;
    }

    @Test
    void generatesTheMissingFilesThenUploadsAndRecordsThem() throws Exception {
        payment("P001", "1500.50", "S", "S001");
        payment("P002", "820", "E", "E001");

        runSchedule();

        // Each uploaded file is named by its transaction id plus ".xml".
        assertEquals(Arrays.asList("P001.xml", "P002.xml"), Arrays.asList(sent()));
        assertEquals("P001", text(parse(dir.resolve("server/in/P001.xml")), "PmtId", "EndToEndId"));
        // LISTAGG over the rows of the last minute gives "P001,P002" only if each uploaded file
        // got exactly one status row.
        assertEquals("P001,P002", value("SELECT LISTAGG(TRAN_ID, ',') WITHIN GROUP (ORDER BY TRAN_ID) FROM BANK_EPAY_STATUS "
                + "WHERE REMARKS = 'File Uploaded to Bank''s SFTP Server' AND ADD_DATE > LOCALTIMESTAMP - INTERVAL '1' MINUTE"));
        // Only the template remains, because each uploaded file is moved to Uploaded_files.
        assertEquals(Arrays.asList("pain001_template.xml"), Arrays.asList(xmlFiles.toFile().list()));

        runSchedule(); // the next run finds nothing new to generate or send
        // Three rows: the baseline plus one for each of the two files. A second run adds none.
        assertEquals("3", value("SELECT COUNT(*) FROM BANK_EPAY_STATUS"));
    }

    @Test
    void uploadsFilesAlreadyThereWithoutRegeneratingThem() throws Exception {
        payment("P001", "1500.50", "S", "S001");
        // The file already exists with content the generator would not write, so the test can show
        // that it is sent as it stands and not rebuilt.
        Files.write(xmlFiles.resolve("P001.xml"), "<made-by-the-action/>".getBytes());

        runSchedule();

        assertEquals("<made-by-the-action/>", new String(Files.readAllBytes(dir.resolve("server/in/P001.xml"))));
    }

    @Test
    void keepsTheFilesWhenTheServerRefusesTheLogin() throws Exception {
        payment("P001", "1500.50", "S", "S001");
        Files.write(xmlFiles.resolve("P001.xml"), "<made-by-the-action/>".getBytes());
        // Changing the password in the JSON makes the server refuse the login. session.connect
        // then throws before any file is sent, recorded or moved.
        sql("UPDATE BANK SET PAY_INT_ARGS = REPLACE(PAY_INT_ARGS, 'secret', 'wrong') WHERE BANK_CODE = 'HSBC'");

        runSchedule();

        assertEquals(0, sent().length);
        assertTrue(Files.exists(xmlFiles.resolve("P001.xml")));
        assertEquals("1", value("SELECT COUNT(*) FROM BANK_EPAY_STATUS"));
    }

    @Test
    void sendsNothingWhenAFileCannotBeGenerated() throws Exception {
        payment("P001", "1500.50", "S", "S001");
        payment("P002", "820", "E", "E001");
        Files.write(xmlFiles.resolve("P001.xml"), "<made-by-the-action/>".getBytes());
        // P001's file already exists, yet the test expects nothing at all to be sent, so one file
        // that can't be generated stops the whole run before the upload.
        Files.delete(xmlFiles.resolve("pain001_template.xml")); // P002's file can't be made

        runSchedule();

        assertEquals(0, sent().length);
        assertEquals("1", value("SELECT COUNT(*) FROM BANK_EPAY_STATUS"));
    }
}
