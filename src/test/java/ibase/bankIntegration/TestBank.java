/*
 * Every test needs a database and a bank folder that no other test touches, and newBank builds
 * both. It creates a new in-memory H2 database under a new name, loads the schema and the seed
 * rows, and copies the template into the bank's XML_files folder. newBank must run before payment,
 * sql or value, because those helpers reach the database only through the db.url property that it
 * sets.
 */
package ibase.bankIntegration;

import ibase.system.config.ConnDriver;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Test fixture: a new H2 database in Oracle mode from the shipped schema, holding the paying bank
 * HSBC, supplier S001 and employee E001, and the bank's folder with the template in XML_files.
 */
public class TestBank {
    /**
     * Counts the calls to newBank, so the databases are named erp1, erp2 and so on, and each test
     * starts from an empty schema instead of rows left by an earlier test.
     */
    private static int databases;

    /** Returns the bank's XML_files folder. */
    public static Path newBank(Path bankFolder, int sftpPort) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
        // Without it, the schema would vanish between the separate connections that sql and value
        // each open.
        System.setProperty("db.url", "jdbc:h2:mem:erp" + (++databases) + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        Path xmlFiles = Files.createDirectories(bankFolder.resolve("XML_files"));
        try (InputStream template = TestBank.class.getResourceAsStream("/pain001_template.xml")) {
            // The copy is named as bank_specific_xml_template_file_name in PAY_INT_ARGS gives it,
            // so uploadFileToSFTP's file filter leaves the template out of every upload.
            Files.copy(template, xmlFiles.resolve("pain001_template.xml"));
        }
        // The first statement creates the tables from schema.sql on the classpath. The paying
        // bank's PAY_INT_ARGS holds the JSON that uploadFileToSFTP reads: the folder, the template
        // name, localhost with the given port, the login and the remote folder "in". The two bank
        // rows without arguments are the creditor banks that the supplier's bank row and the
        // employee row point to by code.
        sql("RUNSCRIPT FROM 'classpath:/schema.sql'",
                "INSERT INTO BANK VALUES ('HSBC', 'HSBC Bank', '001122334455', '{\"bank_specific_folder\": \"" + bankFolder
                        + "\", \"bank_specific_xml_template_file_name\": \"pain001_template.xml\", \"sftp_host\": \"localhost\", "
                        + "\"sftp_port\": \"" + sftpPort + "\", \"sftp_user\": \"erp\", \"sftp_password\": \"secret\", "
                        + "\"sftp_remote_folder\": \"in\"}')",
                "INSERT INTO BANK VALUES ('HDFC', 'HDFC Bank Ltd', NULL, NULL)",
                "INSERT INTO BANK VALUES ('SBI', 'State Bank of India', NULL, NULL)",
                "INSERT INTO SUPPLIER VALUES ('S001', 'Acme Traders', '12 Long Industrial Estate Road', 'Phase 2', NULL, "
                        + "'Pune', 'MH', 'accounts@acme.test')",
                "INSERT INTO SUPPLIER_BANK VALUES ('S001', 'HDFC', '50100012345', 'HDFC0001234', 'Y', 'Y', DATE '2030-12-31')",
                "INSERT INTO EMPLOYEE VALUES ('E001', 'Asha', NULL, 'Rao', 'Flat 4', 'MG Road', NULL, 'KA', NULL, 'SBI', "
                        + "'99887766', 'SBIN0000456')");
        // Generated bank files are written here beside the template, and the uploader reads from
        // here.
        return xmlFiles;
    }

    /** A payment confirmed 30 minutes ago, with one bill. */
    public static void payment(String tranId, String netAmt, String sundryType, String sundryCode) throws Exception {
        // netAmt is placed into the SQL unquoted, so it must be numeric text such as "1500.50".
        // The detail row's bill number is "BILL-" plus the id, for example BILL-P001, which
        // getBillNoAndBillDate reads back.
        sql("INSERT INTO MISC_PAYMENT VALUES ('" + tranId + "', DATE '2026-12-01', " + netAmt + ", '" + sundryType + "', '"
                + sundryCode + "', 'HSBC', 'Y', LOCALTIMESTAMP - INTERVAL '30' MINUTE, NULL)",
                "INSERT INTO MISC_PAYDET VALUES ('" + tranId + "', 'BILL-" + tranId + "', DATE '2026-11-30')");
    }

    /**
     * Runs the statements in order over one connection. The first failure throws, and statements
     * already run stay applied because JDBC connections auto-commit by default.
     */
    public static void sql(String... statements) throws Exception {
        try (Connection connection = new ConnDriver().getConnectDB(""); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** The first column of the first row. */
    public static String value(String query) throws Exception {
        // Numbers come back as text, for example COUNT(*) as "3", so the tests compare strings. A
        // query with no rows makes getString throw rather than return null.
        try (Connection connection = new ConnDriver().getConnectDB(""); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(query)) {
            resultSet.next();
            return resultSet.getString(1);
        }
    }

    public static Document parse(Path file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
    }

    /** The text of the first child element inside the first parent element. */
    public static String text(Document doc, String parent, String child) {
        // The child is the first element of that name anywhere beneath the first parent, not only
        // a direct child; for example, Nm under CdtrAgt/FinInstnId. A missing parent or child
        // throws NullPointerException and fails the test.
        return ((Element) doc.getElementsByTagName(parent).item(0)).getElementsByTagName(child).item(0).getTextContent();
    }
}
