/*
 * Builds a bank payment XML file for one miscellaneous payment, identified by its TRAN_ID.
 * actionHandler first reads the payment's net amount and BANK_TRANSFER_ID and stops early for a
 * zero amount or an existing transfer. Otherwise it calls generateBankSpecificXML, which loads the
 * payee's details through getUnsHsbcDetails. That method uses a supplier or employee query, chosen
 * by SUNDRY_TYPE. generateBankSpecificXML then reads the template folder and file name from the
 * paying bank's PAY_INT_ARGS JSON, fills the template and saves a copy named from the transaction.
 * SQL text built by concatenation passes values through escapeSqlLiteral, while the detail query
 * binds TRAN_ID as a parameter.
 */
package ibase.bankIntegration.unsHsbc;

import ibase.bankIntegration.CommonMethods;
import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import javax.json.JsonObject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UNSHSBC extends ActionHandlerEJB
{
	UserInfoBean userInfoGlobal = new UserInfoBean();
	/**
	 * commonDBAccessEJB builds the UserInfoBean whose getTransDB() names the database for every
	 * lookup. dbAccessEJB does the single-column reads.
	 */
	CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	E12GenericUtility e12GenericUtility = new E12GenericUtility();
	DBAccessEJB dbAccessEJB = new DBAccessEJB();
	DBAccessEJB dbAccess = new DBAccessEJB();
	/**
	 * Entry point for the payment action: returns a ROOT/STATUS/RESULT XML string. Every outcome,
	 * including failures, carries STATUS 1, so callers can tell outcomes apart only by the RESULT
	 * text. Exceptions from the lookups or from XML generation are logged and rethrown as
	 * ITMException.
	 */
	public String actionHandler(String tranID, String xtraParam, Connection conn) throws RemoteException, ITMException
	{
		String result = "";
		String userCode = "";
		BaseLogger.log("3", null, null, "Inside UNSHSBC actionHandler tranID[" + tranID + "] xtraParam [" + xtraParam
				+ "]");

		// The login code inside xtraParam decides which user's database the later lookups run
		// against.
		userCode = e12GenericUtility.getValueFromXTRA_PARAMS(xtraParam, "loginCode");
		BaseLogger.log("3", null, null, "Inside UNSHSBCXML actionHandler userCode [" + userCode + "]");
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String bankTransferID = "";
		try
		{
			UserInfoBean userInfo = this.commonDBAccessEJB.createUserInfo(userCode);
			// Both lookups filter MISC_PAYMENT on TRAN_ID with the quote-escaped value, so an id
			// such as A'1 is sent as A''1 inside the literal.
			String netAmt = this.dbAccessEJB.getDBColumnValue("MISC_PAYMENT", "NET_AMT",
					"TRAN_ID  = '" + escapeSqlLiteral(tranID) + "'", userInfo.getTransDB());
			BaseLogger.log("3", null, null, "Value of netAmt ... [" + netAmt + "]");
			bankTransferID = this.dbAccessEJB.getDBColumnValue("MISC_PAYMENT", "BANK_TRANSFER_ID",
					"TRAN_ID  = '" + escapeSqlLiteral(tranID) + "'", userInfo.getTransDB());
			BaseLogger.log("3", null, null, "Value of BANK_TRANSFER_ID ... [" + bankTransferID + "]");

			// Only the exact text "0" stops here. A value such as "0.00" goes on to the transfer
			// check, and a null netAmt would throw and reach the catch below.
			if (netAmt.equalsIgnoreCase("0"))
			{

				result = "<ROOT>" + "<STATUS><![CDATA[1]]></STATUS>"
						+ "<RESULT><![CDATA[Net Amount is 0.]]></RESULT>" + "</ROOT>";

				return result;
			}

			String generateBankSpecificXMLResult = "";
			// A non-blank BANK_TRANSFER_ID marks the payment as already handled, so no second file
			// is produced for it.
			if ((bankTransferID != null) && (!E12GenericUtility.checkNull(bankTransferID).equals("")))
			{
				BaseLogger.log("3", null, null, "UNSHSBC.actionHandler Payment already processed");
				result = "<ROOT>" + "<STATUS><![CDATA[1]]></STATUS>"
						+ "<RESULT><![CDATA[Payment already has been processed.]]></RESULT>" + "</ROOT>";
				return result;
			}

			else
			{
				// The id is trimmed before generation, because it is used both as a bind value and
				// to name the output file.
				generateBankSpecificXMLResult = generateBankSpecificXML(userInfo,
						E12GenericUtility.checkNull(tranID.trim()));
				BaseLogger.log("3", null, null, "UNSHSBC.actionHandler Result [" + generateBankSpecificXMLResult + "]");
				// Only this exact success string from generateBankSpecificXML counts as success.
				// The messages for an invalid sundry type, missing bank details or an unreadable
				// template all fall to the error text.
				if (generateBankSpecificXMLResult.equals("XML modified successfully!"))
				{
					result = "<ROOT>" + "<STATUS><![CDATA[1]]></STATUS>"
							+ "<RESULT><![CDATA[Transaction specific XML generated.]]></RESULT>" + "</ROOT>";
				}

				else
				{
					result = "<ROOT>" + "<STATUS><![CDATA[1]]></STATUS>"
							+ "<RESULT><![CDATA[Error in generating transaction specific XML.]]></RESULT>" + "</ROOT>";
				}
			}

		}

		catch (Exception e)
		{
			BaseLogger.log("3", null, null, "Exception. [" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (resultSet != null)
				{
					resultSet.close();
				}
				if (statement != null)
				{
					statement.close();
				}
			}

			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds the bank file for tranID from the configured template. Returns "XML modified
	 * successfully!" on success or a message string for an unusable sundry type or a payee without
	 * bank details. Database, JSON,
	 * parse and write failures are rethrown as ITMException.
	 */
	public String generateBankSpecificXML(UserInfoBean userInfo, String tranID) throws ITMException
	{
		String result = "";

		try {
			JsonObject payIntArgsJSON = null;
			System.out.println("Inside gsb generateXMl(): [ " + tranID + "]");
			// SUNDRY_TYPE picks the payee query. A null or blank value ends generation before any
			// payee data is read.
			String sundryType = this.dbAccessEJB.getDBColumnValue("MISC_PAYMENT", "SUNDRY_TYPE",
					"TRAN_ID  = '" + escapeSqlLiteral(tranID) + "'", userInfo.getTransDB());

			BaseLogger.log("3", null, null, "Inside actionHandler generateXML.. sundryType[ " + sundryType + "]");
			if ((sundryType == null) || (sundryType.trim().isEmpty()))
				return ("Sundry Type is invalid");
			sundryType = sundryType.trim();

			HashMap<String, Object> unsHsbcValuesMap = new HashMap<String, Object>();

			// The comparison ignores case after the trim, so " s " selects the supplier query. Any
			// other code returns a message instead of throwing.
			if ((sundryType.equalsIgnoreCase("E")) || (sundryType.equalsIgnoreCase("S"))) {
				unsHsbcValuesMap = getUnsHsbcDetails(tranID, sundryType, userInfo);
				System.out.println("unsHsbcValuesMap:::" + unsHsbcValuesMap);
			} else {
				result = "Sundry Type is other than Employee or Supplier";
				System.out.println(result + ",..." + sundryType);
				return result;

			} // else
			// An empty map means the detail query returned no row, for example a supplier with no
			// active, confirmed bank row. Past this point every selected column is present in the
			// map, so the get(...).toString() calls below cannot meet a missing key.
			if (unsHsbcValuesMap.isEmpty())
				return "Payee bank details not found";

			// dynamic bank specific integration
			String bankCode = E12GenericUtility.checkNull(unsHsbcValuesMap.get("BANK_CODE").toString());
			BaseLogger.log("3", null, null, "Inside UNSHSBCXML generateXML bankCode [" + bankCode + "]");

			// BANK_CODE here is the paying bank taken from MISC_PAYMENT, not the payee's bank. Its
			// PAY_INT_ARGS JSON supplies the template folder and the template file name.
			String payIntArgs = this.dbAccessEJB.getDBColumnValue("BANK", "PAY_INT_ARGS",
					"BANK_CODE  = '" + escapeSqlLiteral(bankCode) + "'", userInfo.getTransDB());

			BaseLogger.log("3", null, null, "Inside actionHandler generateXML.. payIntArgs[ " + payIntArgs + "]");
			payIntArgsJSON = CommonMethods.parseJsonString(payIntArgs);

			String bankIntegrationFolder = CommonMethods.getValueFromJson(payIntArgsJSON, "bank_specific_folder");
			BaseLogger.log("3", null, null,
					"Inside actionHandler generateXML.. bankIntegrationXMLFolder[" + bankIntegrationFolder + "]");
			// Templates and generated files share one subfolder. A folder value of /data/bank with
			// template t.xml gives /data/bank/XML_files/t.xml.
			bankIntegrationFolder += File.separator + "XML_files";

			String bankIntegrationXMLTemplateFileName = CommonMethods.getValueFromJson(payIntArgsJSON,
					"bank_specific_xml_template_file_name");
			BaseLogger.log("3", null, null, "Inside actionHandler generateXML.. bankIntegrationXMLTemplateFileName["
					+ bankIntegrationXMLTemplateFileName + "]");

			String sourceFilePath = bankIntegrationFolder + File.separator + bankIntegrationXMLTemplateFileName;
			BaseLogger.log("3", null, null, "Inside actionHandler generateXML.. sourceFilePath[" + sourceFilePath + "]");

			// A parse failure or a missing template throws and is rethrown as ITMException, not
			// returned as a message.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// external entities are not resolved while reading the template
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(sourceFilePath);

			// The output goes beside the template under a name derived from tranID plus ".xml".
			String modifiedFileName = CommonMethods.generateBankXMLName(tranID);
			String destinationFilePath = bankIntegrationFolder + File.separator + modifiedFileName + ".xml";

			System.out.println("destinationFilePath [" + destinationFilePath + "]");
			// The requested execution date is the server's current local date as yyyy-MM-dd.
			// CreDtTm below adds the local time of day.
			LocalDate currentDate = LocalDate.now();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			String refDate = currentDate.format(formatter);

			System.out.println("refDate [" + refDate + "]");

			// A blank email falls back to a fixed address, so RmtLctnElctrncAdr is never left
			// empty by this code.
			String emailAddr = unsHsbcValuesMap.get("EMAIL_ADDR").toString();
			if (E12GenericUtility.checkNull(emailAddr).equalsIgnoreCase(""))
				emailAddr = "test@gmail.com";

			String supplierAddress = unsHsbcValuesMap.get("SUPPLIER_ADDRESS").toString();
			// The joined address is cut to its first 16 characters before it fills the creditor
			// street name. A 20-character address loses its last 4.
			if (supplierAddress.length() > 16)
				supplierAddress = supplierAddress.substring(0, 16);

			if (doc != null) {
				Element root = doc.getDocumentElement();
				// The group header and payment-information block each describe a single
				// transaction. TRAN_ID serves as message and payment id, and NET_AMT serves as the
				// control sum.
				CommonMethods.modifyElementValue(root, "GrpHdr", "MsgId", unsHsbcValuesMap.get("TRAN_ID").toString());
				CommonMethods.modifyElementValue(root, "GrpHdr", "CreDtTm", getCurrentTimeStamp());
				CommonMethods.modifyElementValue(root, "Authstn", "Cd", "ILEV");
				CommonMethods.modifyElementValue(root, "GrpHdr", "NbOfTxs", "1");
				CommonMethods.modifyElementValue(root, "GrpHdr", "CtrlSum", unsHsbcValuesMap.get("NET_AMT").toString());
				CommonMethods.modifyElementValue(root, "InitgPty", "Nm", "SAMPLE COMPANY");

				CommonMethods.modifyElementValue(root, "PmtInf", "PmtInfId",
						unsHsbcValuesMap.get("TRAN_ID").toString());
				CommonMethods.modifyElementValue(root, "PmtInf", "PmtMtd", "TRF");
				CommonMethods.modifyElementValue(root, "PmtInf", "NbOfTxs", "1");
				CommonMethods.modifyElementValue(root, "PmtInf", "CtrlSum", unsHsbcValuesMap.get("NET_AMT").toString());
				CommonMethods.modifyElementValue(root, "PmtInf", "ReqdExctnDt", refDate);
				CommonMethods.modifyElementValue(root, "Dbtr", "Nm", "SAMPLE COMPANY");

				// The debtor's postal address and name are fixed literals, not values read from
				// the database.
				CommonMethods.modifyElementValue(root, "PstlAdr", "StrtNm",
						"1st Floor, Sample Tower, Main Road", 0);
				CommonMethods.modifyElementValue(root, "PstlAdr", "PstCd", "000000", 0);
				CommonMethods.modifyElementValue(root, "PstlAdr", "TwnNm", "Sample City", 0);
				CommonMethods.modifyElementValue(root, "PstlAdr", "CtrySubDvsn", "Sample State", 0);
				CommonMethods.modifyElementValue(root, "PstlAdr", "Ctry", "IN", 0);

				CommonMethods.modifyElementValue(root, "DbtrAcct", "Ccy", "INR");
				CommonMethods.modifyElementValue(root, "PstlAdr", "Ctry", "IN");

				CommonMethods.modifyElementValue(root, "PmtId", "InstrId", unsHsbcValuesMap.get("TRAN_ID").toString());
				CommonMethods.modifyElementValue(root, "PmtId", "EndToEndId",
						unsHsbcValuesMap.get("TRAN_ID").toString());

				CommonMethods.modifyElementValue(root, "SvcLvl", "Cd", "URNS");

				CommonMethods.modifyElementValue(root, "CtgyPurp", "Cd", "SUPP");
				// The instructed amount equals the control sums above. Both come from the same
				// NET_AMT string, which keeps the totals consistent for the one transaction.
				CommonMethods.modifyElementValue(root, "Amt", "InstdAmt", unsHsbcValuesMap.get("NET_AMT").toString());
				CommonMethods.modifyElementValue(root, "FinInstnId", "Nm",
						unsHsbcValuesMap.get("BANK_CODE__BEN").toString());
				CommonMethods.modifyElementValue(root, "PstlAdr", "Ctry", "IN", 1);
				CommonMethods.modifyElementValue(root, "Cdtr", "Nm", unsHsbcValuesMap.get("CHQ_NAME").toString());

				CommonMethods.modifyElementValue(root, "Cdtr", "StrtNm", supplierAddress, 0);
				CommonMethods.modifyElementValue(root, "PstlAdr", "Ctry", "IN", 1);
				CommonMethods.modifyElementValue(root, "CdtrAcct", "Nm", unsHsbcValuesMap.get("CHQ_NAME").toString());

				// The payee's account number, IFSC and bank name come from the supplier bank row
				// or the employee record, depending on the query that ran.
				CommonMethods.modifyIdValue(root, unsHsbcValuesMap.get("BANK_ACCT_NO__BEN").toString(), 0);
				CommonMethods.modifyCdtrAgtValues(root, unsHsbcValuesMap.get("IFSC").toString(),
						unsHsbcValuesMap.get("BANK_NAME").toString());

				CommonMethods.modifyElementValue(root, "RltdRmtInf", "RmtLctnMtd", "EMAL");
				CommonMethods.modifyElementValue(root, "RltdRmtInf", "RmtLctnElctrncAdr", emailAddr);

				// Bill number and date come from a separate lookup. These values are written as
				// returned, with no null check here.
				HashMap<String, String> billNoAndBillDateRes = CommonMethods.getBillNoAndBillDate(tranID, userInfo);

				String billNo = billNoAndBillDateRes.get("BILL_NO");
				String billDate = billNoAndBillDateRes.get("BILL_DATE");
				CommonMethods.modifyElementValue(root, "RfrdDocInf", "Nb", billNo);
				CommonMethods.modifyElementValue(root, "RfrdDocInf", "RltdDt", billDate);

				// Each remittance field carries NET_AMT behind a fixed tag. A net amount of
				// 1500.00 yields /AMNT/1500.00, /TDSA/1500.00 and /NAMT/1500.00.
				CommonMethods.modifyElementValue(root, "CdOrPrtry", "Prtry",
						"/AMNT/" + unsHsbcValuesMap.get("NET_AMT").toString());
				CommonMethods.modifyElementValue(root, "CdtrRefInf", "Ref",
						"/TDSA/" + unsHsbcValuesMap.get("NET_AMT").toString());
				CommonMethods.modifyElementValue(root, "Strd", "AddtlRmtInf",
						"/NAMT/" + unsHsbcValuesMap.get("NET_AMT").toString());

				// Save changes
				CommonMethods.saveChanges(doc, destinationFilePath);
				// actionHandler compares against this exact text, so changing it alters the
				// reported outcome.
				result = "XML modified successfully!";
				System.out.println(result);
			} // doc != null

			else {
				result = "Failed to read XML file.";
				System.out.println(result);
			} // doc == null

		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception. [" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		}

		return result;
	}

	/**
	 * Returns the first row of the payee query as column name to trimmed string value, or an empty
	 * map when no row matches. Any failure inside, including a connection failure, is rethrown as
	 * SQLException carrying the original cause.
	 */
	private HashMap<String, Object> getUnsHsbcDetails(String tranID, String sundryType, UserInfoBean userInfo)
	throws SQLException
	{
		HashMap<String, Object> unshsbcDetails = new HashMap<String, Object>();
		System.out.println("Inside getUnsHsbcDetails tranID: [" + tranID + "]");
		System.out.println("Inside getUnsHsbcDetails : [" + userInfo + "]");

		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			ConnDriver connDriver = new ConnDriver();
			// A separate connection is opened for the transaction database instead of using the
			// one passed to actionHandler. The finally block below closes it.
			connection = connDriver.getConnectDB(userInfo.getTransDB());
			// Only active, confirmed supplier bank rows qualify. Rows come in descending
			// VALID_UPTO order, and only the first row is read, so the values kept are from the
			// bank row that is valid the longest.
			String unsHsbcSQL = "SELECT\n" + "    PAY.TRAN_ID,\n" + "    PAY.REF_DATE,\n" + "    PAY.NET_AMT,\n"
					+ "    PAY.SUNDRY_CODE,\n" + "    PAY.SUNDRY_TYPE,\n" + "    PAY.BANK_CODE,\n"
					+ "    PAYBANK.AC_NO,    \n" + "    SUPPBANK.BANK_NAME,\n" + "    S.ADDR1\n" + "    || ' '\n"
					+ "    || S.ADDR2\n" + "    || ' '\n" + "    || S.ADDR3\n" + "    || ' '\n" + "    || S.CITY\n"
					+ "    || ' '\n" + "    || S.STATE_CODE AS SUPPLIER_ADDRESS,\n" + "    S.CHQ_NAME,\n"
					+ "    S.EMAIL_ADDR,\n" + "    SB.BANK_ACCT_NO__BEN,\n" + "    SB.BANK_CODE__BEN,    \n"
					+ "    SB.IFSC\n" + "FROM\n" + "    MISC_PAYMENT  PAY,\n" + "    MISC_PAYDET   PAYDET,\n"
					+ "    BANK          PAYBANK,\n" + "    SUPPLIER      S,\n" + "    SUPPLIER_BANK SB,\n"
					+ "    BANK SUPPBANK\n" + "WHERE\n" + "        PAY.TRAN_ID = ?\n"
					+ "    AND SB.ACTIVE_YN = 'Y'\n" + "    AND SB.CONFIRMED = 'Y'\n"
					+ "    AND PAY.TRAN_ID = PAYDET.TRAN_ID\n" + "    AND PAY.BANK_CODE = PAYBANK.BANK_CODE\n"
					+ "    AND PAY.SUNDRY_CODE = S.SUPP_CODE\n" + "    AND S.SUPP_CODE = SB.SUPP_CODE\n"
					+ "    AND SB.BANK_CODE__BEN = SUPPBANK.BANK_CODE\n" + "ORDER BY\n" + "    SB.VALID_UPTO DESC";

			// Employee payments use a DISTINCT query over the employee's own bank columns. Aliases
			// match the supplier query's column names, so later map lookups work for either type.
			// This query has no ordering, so which row is first depends on the database.
			if (sundryType.equalsIgnoreCase("E")) {
				unsHsbcSQL = "SELECT DISTINCT\n" + "    PAY.TRAN_ID,\n" + "    PAY.REF_DATE,\n" + "    PAY.NET_AMT,\n"
						+ "    PAY.SUNDRY_CODE,\n" + "    PAY.SUNDRY_TYPE,\n" + "    PAY.BANK_CODE,\n"
						+ "    PAYBANK.AC_NO,\n" + "    EMPBANK.BANK_NAME,\n" + "    EMP.CUR_ADD1\n"
						+ "    || ' '\n" + "    || EMP.CUR_ADD2\n" + "    || ' '\n" + "    || EMP.CUR_ADD3\n"
						+ "    || ' '\n" + "    || EMP.CUR_STATE AS SUPPLIER_ADDRESS,\n" + "    EMP.EMP_FNAME\n"
						+ "    || ' '\n" + "    || EMP.EMP_MNAME\n" + "    || ' '\n"
						+ "    || EMP.EMP_LNAME AS CHQ_NAME,\n"
						+ "    EMP.EMAIL_ID_OFF as EMAIL_ADDR,\n" + "    EMP.BANK_ACCT AS BANK_ACCT_NO__BEN,\n"
						+ "    EMP.BANK_CODE AS BANK_CODE__BEN,\n" + "    EMP.IFSC\n" + "FROM\n"
						+ "    MISC_PAYMENT PAY,\n" + "    MISC_PAYDET  PAYDET,\n" + "    BANK         PAYBANK,\n"
						+ "    EMPLOYEE     EMP,\n" + "    BANK         EMPBANK\n" + "    \n" + "WHERE\n"
						+ "        PAY.TRAN_ID = ?\n" + "    AND PAY.TRAN_ID = PAYDET.TRAN_ID\n"
						+ "    AND PAY.BANK_CODE = PAYBANK.BANK_CODE\n" + "    AND PAY.SUNDRY_CODE = EMP.EMP_CODE\n"
						+ "    AND EMPBANK.BANK_CODE = EMP.BANK_CODE";
			} // if

			// TRAN_ID is bound as a parameter rather than concatenated into the SQL text.
			pstmt = connection.prepareStatement(unsHsbcSQL);
			pstmt.setString(1, tranID);

			rs = pstmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			String columnName;
			String columnValue;
			// only the first row is read
			if (rs.next()) {
				// Map keys are the column names the driver reports, so the aliased names such as
				// SUPPLIER_ADDRESS and CHQ_NAME become the keys read by generateBankSpecificXML.
				for (int i = 1; i <= columnCount; i++) {
					columnName = metaData.getColumnName(i);
					columnValue = rs.getString(i);
					if (columnValue != null) {
						columnValue = columnValue.trim();
					} else {
						// A null column becomes a single space rather than null. This keeps the
						// later toString() calls from failing and lets the 16-character address
						// cut work.
						columnValue = " ";
					}
					unshsbcDetails.put(columnName, columnValue);
				} // for
				System.out.println("Row Data unshsbcDetails Hashmap: " + unshsbcDetails);
			} // if
		} catch (Exception exp) {
			throw new SQLException("Error reading payment details: " + exp.getMessage(), exp);
		} finally {
			// Cleanup runs only when the connection was obtained. A failure in close() escapes as
			// SQLException.
			if (connection != null) {
				if (rs != null) {
					rs.close();
					rs = null;
				} // if

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				} // if

				if (connection != null) {
					connection.close();
					connection = null;
				} // if

			}
		}
		return unshsbcDetails;
	}

	/**
	 * Local date and time with no zone offset, formatted as yyyy-MM-dd'T'HH:mm:ss, with a 24-hour
	 * clock and no fraction of a second.
	 */
	public static String getCurrentTimeStamp() {
		LocalDateTime currentDateTime = LocalDateTime.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
		return currentDateTime.format(formatter);
	}

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		// Null passes through unchanged. Otherwise each single quote is doubled, so A'B becomes
		// A''B, which fits inside the quoted literals built above.
		return value == null ? null : value.replace("'", "''");
	}

}
