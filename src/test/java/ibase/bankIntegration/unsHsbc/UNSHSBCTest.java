/*
 * Calls the action handler directly for single payments. It checks each field of the bank file
 * written into XML_files, and the ROOT/STATUS/RESULT reply for payments that are refused. No SFTP
 * server is started here; the port given to newBank only fills PAY_INT_ARGS.
 */
package ibase.bankIntegration.unsHsbc;

import static ibase.bankIntegration.TestBank.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class UNSHSBCTest {
    @TempDir
    Path bankFolder;

    private String run(String tranId) throws Exception {
        // The extra parameters are key=value pairs joined by "~", and the connection argument is
        // null.
        return new UNSHSBC().actionHandler(tranId, "loginCode=ADMIN~termId=T1", null);
    }

    @Test
    void writesTheBankFileOfASupplierAndOfAnEmployeePayment() throws Exception {
        Path xmlFiles = newBank(bankFolder, 22);
        payment("P001", "1500.50", "S", "S001");
        payment("P002", "820", "E", "E001");
        // an older bank row of the supplier: the newest one is paid
        sql("INSERT INTO SUPPLIER_BANK VALUES ('S001', 'SBI', '11112222', 'SBIN0000999', 'Y', 'Y', DATE '2027-06-30')");

        // Refused payments also return STATUS 1, so only the RESULT text tells success from
        // refusal.
        assertEquals("<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Transaction specific XML generated.]]></RESULT></ROOT>",
                run("P001"));
        Document supplierFile = parse(xmlFiles.resolve("P001.xml"));
        // The expected amount is read back from the database, so it is compared in the form the
        // database returns.
        String amount = value("SELECT NET_AMT FROM MISC_PAYMENT WHERE TRAN_ID = 'P001'");
        // The message, payment information, instruction and end-to-end ids must all equal the
        // transaction id.
        for (String[] id : new String[][] { { "GrpHdr", "MsgId" }, { "PmtInf", "PmtInfId" }, { "PmtId", "InstrId" },
                { "PmtId", "EndToEndId" } }) {
            assertEquals("P001", text(supplierFile, id[0], id[1]));
        }
        assertEquals(amount, text(supplierFile, "GrpHdr", "CtrlSum"));
        assertEquals(amount, text(supplierFile, "Amt", "InstdAmt"));
        // LocalDate.toString gives yyyy-MM-dd, so the requested execution date must be the day of
        // the run.
        assertEquals(LocalDate.now().toString(), text(supplierFile, "PmtInf", "ReqdExctnDt"));
        assertEquals("Acme Traders", text(supplierFile, "Cdtr", "Nm"));
        // The street is cut to 16 characters: "12 Long Industrial Estate Road" becomes "12 Long
        // Industri".
        assertEquals("12 Long Industri", text(supplierFile, "Cdtr", "StrtNm"));
        // The account, the IFSC and the bank name come from the supplier's first bank row, whose
        // date is later than that of the row added above.
        assertEquals("50100012345", text(supplierFile, "Othr", "Id"));
        assertEquals("HDFC0001234", text(supplierFile, "CdtrAgt", "MmbId"));
        assertEquals("HDFC Bank Ltd", text(supplierFile, "CdtrAgt", "Nm"));
        assertEquals("accounts@acme.test", text(supplierFile, "RltdRmtInf", "RmtLctnElctrncAdr"));
        // The bill number and date come from the payment's MISC_PAYDET row, with the date
        // formatted yyyy-MM-dd.
        assertEquals("BILL-P001", text(supplierFile, "RfrdDocInf", "Nb"));
        assertEquals("2026-11-30", text(supplierFile, "RfrdDocInf", "RltdDt"));
        // The three remittance fields carry the full amount after their own prefixes: /AMNT/,
        // /TDSA/ and /NAMT/.
        assertEquals("/AMNT/" + amount, text(supplierFile, "CdOrPrtry", "Prtry"));
        assertEquals("/TDSA/" + amount, text(supplierFile, "CdtrRefInf", "Ref"));
        assertEquals("/NAMT/" + amount, text(supplierFile, "Strd", "AddtlRmtInf"));

        run("P002");
        Document employeeFile = parse(xmlFiles.resolve("P002.xml"));
        assertEquals("820", text(employeeFile, "Amt", "InstdAmt"));
        // The two spaces come from the employee's empty middle name between the first and last
        // names.
        assertEquals("Asha  Rao", text(employeeFile, "Cdtr", "Nm"));
        assertEquals("99887766", text(employeeFile, "Othr", "Id"));
        assertEquals("SBIN0000456", text(employeeFile, "CdtrAgt", "MmbId"));
        assertEquals("State Bank of India", text(employeeFile, "CdtrAgt", "Nm"));
        // The employee file expects a fixed remittance address, not a value from the EMPLOYEE row.
        assertEquals("test@gmail.com", text(employeeFile, "RltdRmtInf", "RmtLctnElctrncAdr"));
    }

    @Test
    void refusesZeroAmountsPaymentsAlreadySentAndOtherSundryTypes() throws Exception {
        Path xmlFiles = newBank(bankFolder, 22);
        // A zero amount, a payment that already has a BANK_TRANSFER_ID, and a sundry type that is
        // neither S nor E.
        payment("P003", "0", "S", "S001");
        payment("P004", "100", "S", "S001");
        sql("UPDATE MISC_PAYMENT SET BANK_TRANSFER_ID = 'BT-9' WHERE TRAN_ID = 'P004'");
        payment("P005", "100", "C", "S001");

        assertEquals("<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Net Amount is 0.]]></RESULT></ROOT>", run("P003"));
        assertEquals("<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Payment already has been processed.]]></RESULT></ROOT>",
                run("P004"));
        assertEquals("<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Error in generating transaction specific XML.]]></RESULT></ROOT>",
                run("P005"));
        // Only the template is left, so none of the three refused payments wrote a file.
        assertEquals(1, xmlFiles.toFile().list().length);
    }
}
