/*
 * Runs as a scheduled job that uploads a bank's generated payment XML files to the bank's SFTP
 * server after making sure no confirmed payment is missing its file. schedule(String) parses the
 * scheduler XML for the schedule id, the user info and a BANK_CODE parameter, then calls
 * uploadFileToSFTP. That method compares the number of .xml files in the bank's local XML_files
 * folder with the count of confirmed payments since the last recorded upload. When files are
 * short, processMissingFiles regenerates XML for each payment without a matching file before the
 * upload runs. Each database helper opens and closes its own connection on the user's transaction
 * database.
 */
package ibase.bankIntegration.scheduledSFTP;

import ibase.bankIntegration.CommonMethods;
import ibase.bankIntegration.unsHsbc.UNSHSBC;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.json.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduledSFTPUploader implements Schedule {

    /**
     * Holds the BANK_CODE value found by the last schedule(String) run; it keeps its previous
     * value, initially empty, when the parameters contain no BANK_CODE.
     */
    E12GenericUtility e12GenericUtility = new E12GenericUtility();
    /**
     * Overwritten for every parameter node, so after the loop it only reflects the last element
     * examined.
     */
    boolean bankCodeBool = false;
    String bankCode = "";

    /**
     * Both are replaced on each schedule(String) call; argNodeList keeps every ACTUALPARAMETER
     * element from the last parsed request.
     */
    UserInfoBean userInfoGlobal = new UserInfoBean();
    NodeList argNodeList = null;

    /**
     * This entry point does no work and returns null; the job runs only through schedule(String).
     */
    @Override
    public String schedule(HashMap arguments) throws Exception {
        return null;
    }

    @Override
    public String schedule(String name) throws Exception {
        // Takes the scheduler's request as an XML string and always returns null; the upload
        // result is only printed.
        BaseLogger.log("2", null, null, "ScheduledSFTPUploader gsb calling 123------------------");
        BaseLogger.log("3", null, null, "name::[ " + name + " ]");
        String scheduleId = "";

        // Only the first SCHEDULE element's id attribute is read; with no SCHEDULE element the id
        // stays empty.
        Document schedulerInfoDocument = e12GenericUtility.parseString(name);
        NodeList scheduleList = schedulerInfoDocument.getElementsByTagName("SCHEDULE");

        if (scheduleList.getLength() > 0) {
            Element scheduleElement = (Element) scheduleList.item(0);
            scheduleId = scheduleElement.getAttribute("id");
            System.out.println("scheduleId value:: " + scheduleId);
        }
        // Builds the user context from the first child of the first USERINFOXML element, so the
        // request must contain that element with content; its transaction database is what every
        // query below runs against.
        UserInfoBean userInfo = new UserInfoBean(
                e12GenericUtility.serializeDom(schedulerInfoDocument.getElementsByTagName("USERINFOXML").item(0).getChildNodes().item(0)));
        this.userInfoGlobal = userInfo;

        this.argNodeList = schedulerInfoDocument.getElementsByTagName("ACTUALPARAMETER");
        // Scans every ACTUALPARAMETER element and takes the text of the one named BANK_CODE,
        // matched without regard to case; if several match, the last one wins.
        for (int i = 0; i < this.argNodeList.getLength(); i++) {
            Node childNode = this.argNodeList.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                if (childNode != null) {

                    System.out.println("childNode gsb=[" + childNode + "]");

                    bankCodeBool = isParameterPresent(childNode, "BANK_CODE");

                    if (bankCodeBool && childNode.getAttributes().getNamedItem("name").getNodeValue().equalsIgnoreCase("BANK_CODE")) {
                        bankCode = E12GenericUtility.checkNull(childNode.getFirstChild().getNodeValue());
                        System.out.println("BankCode = [" + bankCode + "]");
                    }

                }
            }
        }

        // Called even when no BANK_CODE was found, in which case the field's current value is
        // passed on.
        String uploadFileToSFTPResult = uploadFileToSFTP(bankCode, userInfo, scheduleId);
        System.out.println("uploadFileToSFTPResult gsb=[" + uploadFileToSFTPResult + "]");

        return null;
    }

    @Override
    public String schedulePriority(String argName) throws Exception {
        return null;
    }

    /**
     * Reports whether the node's name attribute equals attribName ignoring case, e.g. "bank_code"
     * matches "BANK_CODE". A node without a name attribute makes getNamedItem return null, and the
     * resulting exception is rethrown wrapped in ITMException, which aborts schedule(String).
     */
    private boolean isParameterPresent(Node childNode, String attribName) throws ITMException {
        boolean attribFound = false;
        try {
            System.out.println("attribFound test= [" + childNode.getAttributes() + "]");
            if (childNode != null && childNode.getAttributes() != null) {
                System.out.println("attribFound name= [" + childNode.getAttributes().getNamedItem("name").getNodeValue() + "]");
                if (childNode.getAttributes().getNamedItem("name").getNodeValue().equalsIgnoreCase(attribName)) {
                    attribFound = true;
                }
            }
        } catch (Exception e) {
            throw new ITMException(e);
        }
        System.out.println("attribFound = [" + attribFound + "]");
        return attribFound;
    }

    /**
     * Returns the result of CommonMethods.uploadFileToSFTP, or an empty string when the
     * missing-file step fails or any exception is thrown, since every exception here is caught and
     * logged rather than rethrown.
     */
    public String uploadFileToSFTP(String bankCode, UserInfoBean userInfo, String scheduleId) {

        BaseLogger.log("3", null, null, "Inside ScheduledSFTPUploader.uploadFileToSFTP() gsb[ " + bankCode + "]");
        String uploadFileToSFTPResult = "";
        CommonMethods commonMethods = new CommonMethods();
        DBAccessEJB dbAccessEJB = new DBAccessEJB();
        try {
            // fetch the folder path for xml; quotes in the bank code are escaped for the SQL literal
            String payIntArgs = dbAccessEJB.getDBColumnValue("BANK", "PAY_INT_ARGS",
                    "BANK_CODE  = '" + String.valueOf(bankCode).replace("'", "''") + "'", userInfo.getTransDB());
            BaseLogger.log("3", null, null, "Inside actionHandler generateXML.. payIntArgs gsb[ " + payIntArgs + "]");
            // PAY_INT_ARGS holds JSON; its bank_specific_folder entry is the base folder, and
            // generated files live in its XML_files subfolder.
            JsonObject payIntArgsJSON = CommonMethods.parseJsonString(payIntArgs);
            String localFolderPath = CommonMethods.getValueFromJson(payIntArgsJSON, "bank_specific_folder");
            localFolderPath = localFolderPath + File.separator + "XML_files";
            BaseLogger.log("3", null, null, "Inside localFolderPath[ " + localFolderPath + "]");

            // Get the count of xml files in the local folder
            int fileCount = 0;
            File localFolder = new File(localFolderPath);
            if (localFolder.exists() && localFolder.isDirectory()) {
                // Counts every .xml file in the folder regardless of age, and the count is then
                // reduced by one: 5 files give 4, and an empty folder gives -1. A missing folder
                // leaves the count at 0.
                File[] files = localFolder.listFiles((dir, name) -> name.endsWith(".xml"));
                if (files != null) {
                    fileCount = files.length - 1;
                }
            }

            BaseLogger.log("3", null, null, "Number of XML files in the local folder: " + fileCount);
            LocalDateTime currentTime = LocalDateTime.now();
            // The pattern yields the text form that Timestamp.valueOf accepts, so
            // getConfirmedTransactionCount can turn it back into the upper query bound.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String formattedTime = currentTime.format(formatter);
            BaseLogger.log("3", null, null, "File uploaded at Time : " + formattedTime);
            // get starting timestamp from the last uploaded file time
            Timestamp startingTimestamp = this.getStartingTimestamp(scheduleId, userInfo);
            BaseLogger.log("3", null, null, "startingTimestampTime : " + startingTimestamp);
            // get the confirmed transaction count from the misc_payment table
            int count = this.getConfirmedTransactionCount(scheduleId, userInfo, formattedTime, bankCode);
            BaseLogger.log("3", null, null, "Trancasction confirm in misc_payment table Count: " + count);
            // Taken after the count query, so the regeneration window ends slightly later than the
            // window that was counted.
            Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
            // compare the count of files and transactions
            if (fileCount >= count) {
                uploadFileToSFTPResult = commonMethods.uploadFileToSFTP(bankCode, userInfo);
            } else if (fileCount < count) {
                // process the missed transactions
                BaseLogger.log("3", null, null, "Calling processMissingFiles at: " + currentTimestamp);
                boolean processMissingFilesResult = this.processMissingFiles(localFolderPath, startingTimestamp, currentTimestamp, userInfo, bankCode);

                if (processMissingFilesResult) {
                    // Proceed to upload files to Bank SFTP
                    uploadFileToSFTPResult = commonMethods.uploadFileToSFTP(bankCode, userInfo);
                } else {
                    BaseLogger.log("3", null, null, "Process failed....");

                }
            }
            System.out.println("uploadFileToSFTPResult gsb=[" + uploadFileToSFTPResult + "]");

        } catch (Exception e) {
            BaseLogger.log("3", null, null,
                    "Exception in ScheduledSFTUploader.uploadFileToSFTP: [" + E12GenericUtility.getStackTrace(e) + "]");
        }
        return uploadFileToSFTPResult;
    }

    /**
     * Returns the ADD_DATE of the most recent BANK_EPAY_STATUS row whose remark records a finished
     * upload to the bank's SFTP server, or null when there is none; that time starts the window
     * for finding new payments. The quote in Bank's is doubled inside the SQL literal. Failures
     * are logged and rethrown with context, and the finally block closes the result set, statement
     * and connection in reverse order of opening.
     */
    public Timestamp getStartingTimestamp(String scheduleId, UserInfoBean userInfo) throws Exception {
        BaseLogger.log("3", null, null, "Inside the method getStartingTimestamp 12May::");
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        Timestamp startingTimestamp = null;

        try {
            ConnDriver connDriver = new ConnDriver();
            connection = connDriver.getConnectDB(userInfo.getTransDB());
            String query = "SELECT ADD_DATE FROM BANK_EPAY_STATUS WHERE REMARKS = 'File Uploaded to Bank''s SFTP Server' ORDER BY ADD_DATE DESC FETCH FIRST 1 ROW ONLY";
            preparedStatement = connection.prepareStatement(query);
            resultSet = preparedStatement.executeQuery();

            if (resultSet.next()) {
                startingTimestamp = resultSet.getTimestamp("ADD_DATE");
            }

        } catch (Exception e) {
            BaseLogger.log("3", null, null, "Error in getStartingTimestamp @@: [" + E12GenericUtility.getStackTrace(e) + "]");
            throw new Exception("Error fetching the starting timestamp: " + e.getMessage(), e);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }

        BaseLogger.log("3", null, null, "startingTimestamp ===> [" + startingTimestamp + "]");
        return startingTimestamp;
    }

    /**
     * Counts misc_payment rows that are confirmed, have a positive net amount, have no
     * BANK_TRANSFER_ID yet, have sundry type E or S, belong to the bank and have a conf_date
     * between the last upload time and formattedTime, both bounds included. It reads the starting
     * timestamp again itself, with a second connection open while its own is held. The filter must
     * stay the same as in getConfirmedTransactionIds, because uploadFileToSFTP compares this count
     * with the files those ids should match.
     */
    public int getConfirmedTransactionCount(String scheduleId, UserInfoBean userInfo, String formattedTime, String bankCode)
            throws Exception {

        BaseLogger.log("3", null, null, "Inside the method getConfirmedTransactionCount--> \t");

        // SQL query to fetch the total count of confirmed transactions
        String query = "SELECT COUNT(*) AS total_confirmed_transactions " + "FROM misc_payment "
                + "WHERE CONFIRMED = 'Y' AND net_amt > 0 AND BANK_TRANSFER_ID IS NULL AND SUNDRY_TYPE IN ('E','S') AND BANK_CODE = ? "
                + "AND conf_date BETWEEN ? AND ?";

        int totalCount = 0;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {

            ConnDriver connDriver = new ConnDriver();
            connection = connDriver.getConnectDB(userInfo.getTransDB());
            Timestamp startingTimestamp = getStartingTimestamp(scheduleId, userInfo);

            preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, bankCode);
            preparedStatement.setTimestamp(2, startingTimestamp);
            // Timestamp.valueOf throws if formattedTime is not in yyyy-mm-dd hh:mm:ss form; that
            // exception is rethrown below with context.
            preparedStatement.setTimestamp(3, Timestamp.valueOf(formattedTime));
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                totalCount = resultSet.getInt("total_confirmed_transactions");
            }
        } catch (Exception e) {
            throw new Exception("Error fetching confirmed transaction count: " + e.getMessage(), e);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }

        BaseLogger.log("3", null, null, "totalCount of transactions:: ===> [" + totalCount + "]");
        return totalCount;
    }

    /**
     * Returns the confirmed payment ids in the window for which no .xml file in the folder has a
     * name starting with that id, keeping the order the query returned them in. A file P001.xml,
     * for example, covers tran_id P001. An empty folder or a missing folder makes every confirmed
     * id count as missing.
     */
    public List<String> findMissingGeneratedFiles(String localFolderPath, Timestamp startingTimestamp, Timestamp currentTimestamp,
            UserInfoBean userInfo, String bankCode) throws Exception {

        BaseLogger.log("3", null, null, "Inside findMissingGeneratedFiles...");

        // This will hold the missing tran_ids
        List<String> missingFiles = new ArrayList<>();

        // Fetch the confirmed transactions from misc_payment between the timestamps
        List<String> confirmedTranIds = getConfirmedTransactionIds(startingTimestamp, currentTimestamp, userInfo, bankCode);
        BaseLogger.log("3", null, null, "Confirmed Transactions: " + confirmedTranIds);

        // List all files in the local folder
        File localFolder = new File(localFolderPath);
        Set<String> localFileNames = new HashSet<>();

        if (localFolder.exists() && localFolder.isDirectory()) {
            File[] files = localFolder.listFiles((dir, name) -> name.endsWith(".xml"));
            if (files != null) {
                for (File file : files) {
                    // Names are trimmed, just as the ids are, so padding on either side cannot
                    // stop a prefix from matching.
                    localFileNames.add(file.getName().trim());
                }
            }
        }

        BaseLogger.log("3", null, null, "Files in Local Folder: " + localFileNames);

        // Check if each confirmed transactionID has a corresponding file in the local
        // folder
        for (String tranId : confirmedTranIds) {
            boolean isFileFound = false;

            // Loop through local files and check if any file name starts with the tranId
            for (String fileName : localFileNames) {
                if (fileName.startsWith(tranId)) {
                    isFileFound = true;
                    break; // Stop searching further for this tranId
                }
            }

            if (!isFileFound) {
                System.out.println("Missing file for transaction: " + tranId);
                missingFiles.add(tranId);
            }
        }
        BaseLogger.log("3", null, null, "Final Missing Files: " + missingFiles);
        return missingFiles;
    }

    /**
     * Lists the trimmed tran_id of each payment that passes the same conditions as the count
     * query, with the window from startingTimestamp to currentTimestamp, both ends included.
     * Database errors are rethrown with context after the finally block closes the resources.
     */
    private List<String> getConfirmedTransactionIds(Timestamp startingTimestamp, Timestamp currentTimestamp, UserInfoBean userInfo,
            String bankCode) throws Exception {
        BaseLogger.log("3", null, null, "Inside the method getConfirmedTransactionIds::::: \t");
        String query = "SELECT tran_id FROM misc_payment " + "WHERE CONFIRMED = 'Y' AND net_amt > 0 AND BANK_TRANSFER_ID IS NULL AND BANK_CODE = ? AND SUNDRY_TYPE IN ('E','S') "
                + "AND conf_date BETWEEN ? AND ?";

        List<String> confirmedTranIds = new ArrayList<>();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            ConnDriver connDriver = new ConnDriver();
            connection = connDriver.getConnectDB(userInfo.getTransDB());
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, bankCode);
            preparedStatement.setTimestamp(2, startingTimestamp); // Set the last file timestamp
            preparedStatement.setTimestamp(3, currentTimestamp); // Set the current timestamp
            resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {
                confirmedTranIds.add(resultSet.getString("tran_id").trim());
            }
        } catch (Exception e) {
            throw new Exception("Error fetching confirmed transaction IDs: " + e.getMessage(), e);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        BaseLogger.log("3", null, null, "confirmedTranIds in getConfirmedTransactionIds :::-->  \t" + confirmedTranIds);
        return confirmedTranIds;
    }

    /**
     * Regenerates the bank-specific XML for each missing payment through UNSHSBC and returns true
     * when every one succeeds, including when none are missing. The first ITMException stops the
     * loop and returns false, leaving files already generated in place; other exceptions propagate
     * to uploadFileToSFTP, which logs them and skips the upload.
     */
    public boolean processMissingFiles(String localFolderPath, Timestamp startingTimestamp, Timestamp currentTimestamp,
            UserInfoBean userInfo, String bankCode) throws Exception {
        BaseLogger.log("3", null, null, "Inside the method processMissingFiles....\t");
        BaseLogger.log("3", null, null, "startingTimestamp:::\t" + startingTimestamp);
        BaseLogger.log("3", null, null, "currentTimestamp\t" + currentTimestamp);

        UNSHSBC unshsbc = new UNSHSBC();
        List<String> missingFiles = findMissingGeneratedFiles(localFolderPath, startingTimestamp, currentTimestamp, userInfo, bankCode);

        for (String tranID : missingFiles) {
            // process the missed transacation
            // create XML file for that transaction
            BaseLogger.log("3", null, null, "TranId....\t" + tranID);
            try {
                String result = unshsbc.generateBankSpecificXML(userInfo, tranID);
                // Log success
                BaseLogger.log("3", null, null, "XML generated for Tran ID: " + tranID + " - Result: " + result);
            } catch (ITMException e) {
                // Log the error
                BaseLogger.log("3", null, null, "Error generating XML for Tran ID: " + tranID + " - " + e.getMessage());
                return false; // Stop the whole process if any error occurs
            }
        }
        return true;
    }
}
