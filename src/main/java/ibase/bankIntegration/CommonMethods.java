package ibase.bankIntegration;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Helpers shared by the bank integration classes: the bank's PAY_INT_ARGS JSON, filling the bank
 * XML template, the bill details of a payment and the upload of the bank files to the bank's SFTP
 * server.
 */
public class CommonMethods {

    public static JsonObject parseJsonString(String jsonString) {
        try (JsonReader reader = Json.createReader(new StringReader(jsonString))) {
            return reader.readObject();
        }
    }

    /** The string value of key, "" when it is absent. */
    public static String getValueFromJson(JsonObject json, String key) {
        return json.getString(key, "");
    }

    /** Base name of the bank file of tranID; the caller adds ".xml". */
    public static String generateBankXMLName(String tranID) {
        return tranID;
    }

    public static void modifyElementValue(Element root, String parentTag, String childTag, String value) {
        modifyElementValue(root, parentTag, childTag, value, 0);
    }

    /** Sets the text of the first childTag inside the index-th parentTag element, where both exist. */
    public static void modifyElementValue(Element root, String parentTag, String childTag, String value, int index) {
        setText((Element) root.getElementsByTagName(parentTag).item(index), value, childTag);
    }

    /** The creditor's account number, CdtrAcct/Id/Othr/Id of the index-th CdtrAcct. */
    public static void modifyIdValue(Element root, String accountNo, int index) {
        setText((Element) root.getElementsByTagName("CdtrAcct").item(index), accountNo, "Id", "Othr", "Id");
    }

    /** The creditor agent's IFSC and bank name, under CdtrAgt/FinInstnId. */
    public static void modifyCdtrAgtValues(Element root, String ifsc, String bankName) {
        Element cdtrAgt = (Element) root.getElementsByTagName("CdtrAgt").item(0);
        setText(cdtrAgt, ifsc, "FinInstnId", "ClrSysMmbId", "MmbId");
        setText(cdtrAgt, bankName, "FinInstnId", "Nm");
    }

    // goes down the path, each step the first element of that name, and sets the text of the last
    private static void setText(Element element, String value, String... path) {
        for (int i = 0; element != null && i < path.length; i++) {
            element = (Element) element.getElementsByTagName(path[i]).item(0);
        }
        if (element != null) {
            element.setTextContent(value);
        }
    }

    /** BILL_NO and BILL_DATE (yyyy-MM-dd) of the payment's first detail row; an empty map without one. */
    public static HashMap<String, String> getBillNoAndBillDate(String tranID, UserInfoBean userInfo) throws Exception {
        HashMap<String, String> billNoAndBillDate = new HashMap<String, String>();
        try (Connection connection = new ConnDriver().getConnectDB(userInfo.getTransDB());
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT BILL_NO, BILL_DATE FROM MISC_PAYDET WHERE TRAN_ID = ?")) {
            statement.setString(1, tranID);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    Date billDate = resultSet.getDate("BILL_DATE");
                    billNoAndBillDate.put("BILL_NO", E12GenericUtility.checkNull(resultSet.getString("BILL_NO")));
                    billNoAndBillDate.put("BILL_DATE",
                            billDate == null ? "" : billDate.toLocalDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                }
            }
        }
        return billNoAndBillDate;
    }

    public static void saveChanges(Document doc, String path) throws Exception {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
    }

    /**
     * Sends every .xml file of <bank_specific_folder>/XML_files but the template to the bank's SFTP
     * server (sftp_host, sftp_port, sftp_user, sftp_password and sftp_remote_folder in the bank's
     * PAY_INT_ARGS). Each file sent is recorded in BANK_EPAY_STATUS and moved to
     * <bank_specific_folder>/Uploaded_files. Failures reach the caller.
     */
    public String uploadFileToSFTP(String bankCode, UserInfoBean userInfo) throws Exception {
        String payIntArgs = new DBAccessEJB().getDBColumnValue("BANK", "PAY_INT_ARGS",
                "BANK_CODE  = '" + String.valueOf(bankCode).replace("'", "''") + "'", userInfo.getTransDB());
        JsonObject payIntArgsJSON = parseJsonString(payIntArgs);
        String bankFolder = getValueFromJson(payIntArgsJSON, "bank_specific_folder");
        String templateFileName = getValueFromJson(payIntArgsJSON, "bank_specific_xml_template_file_name");
        File[] files = new File(bankFolder, "XML_files").listFiles(
                (dir, name) -> name.endsWith(".xml") && !name.equals(templateFileName));
        File uploadedFolder = new File(bankFolder, "Uploaded_files");
        Files.createDirectories(uploadedFolder.toPath());

        String host = getValueFromJson(payIntArgsJSON, "sftp_host");
        Session session = new JSch().getSession(getValueFromJson(payIntArgsJSON, "sftp_user"), host,
                Integer.parseInt(getValueFromJson(payIntArgsJSON, "sftp_port")));
        session.setPassword(getValueFromJson(payIntArgsJSON, "sftp_password"));
        session.setConfig("StrictHostKeyChecking", "no");
        int sent = 0;
        try (Connection connection = new ConnDriver().getConnectDB(userInfo.getTransDB());
                PreparedStatement statement = connection.prepareStatement(
                        "INSERT INTO BANK_EPAY_STATUS (TRAN_ID, REMARKS, ADD_DATE) VALUES (?, ?, ?)")) {
            session.connect();
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
            String remoteFolder = getValueFromJson(payIntArgsJSON, "sftp_remote_folder");
            if (!remoteFolder.isEmpty()) {
                sftp.cd(remoteFolder);
            }
            for (File file : files) {
                sftp.put(file.getPath(), file.getName());
                statement.setString(1, file.getName().substring(0, file.getName().length() - ".xml".length()));
                statement.setString(2, "File Uploaded to Bank's SFTP Server");
                statement.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                statement.executeUpdate();
                Files.move(file.toPath(), new File(uploadedFolder, file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                sent++;
            }
        } finally {
            session.disconnect();
        }
        return sent + " file(s) uploaded to " + host;
    }
}
