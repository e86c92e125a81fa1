-- Example data for the README's start: the paying bank HSBC, two payees and two payments
-- confirmed after the last recorded upload.
INSERT INTO BANK VALUES ('HSBC', 'HSBC Bank', '001122334455', '{"bank_specific_folder": "target/bank",
 "bank_specific_xml_template_file_name": "pain001_template.xml", "sftp_host": "localhost", "sftp_port": "2222",
 "sftp_user": "erp", "sftp_password": "secret", "sftp_remote_folder": "/"}');
INSERT INTO BANK VALUES ('HDFC', 'HDFC Bank Ltd', NULL, NULL);
INSERT INTO BANK VALUES ('SBI', 'State Bank of India', NULL, NULL);
INSERT INTO SUPPLIER VALUES ('S001', 'Acme Traders', '12 Industrial Estate', 'Phase 2', NULL, 'Pune', 'MH', 'accounts@acme.test');
INSERT INTO SUPPLIER_BANK VALUES ('S001', 'HDFC', '50100012345', 'HDFC0001234', 'Y', 'Y', DATE '2030-12-31');
INSERT INTO EMPLOYEE VALUES ('E001', 'Asha', NULL, 'Rao', 'Flat 4', 'MG Road', NULL, 'KA', NULL, 'SBI', '99887766', 'SBIN0000456');
INSERT INTO MISC_PAYMENT VALUES ('P001', DATE '2026-12-01', 1500.50, 'S', 'S001', 'HSBC', 'Y', LOCALTIMESTAMP - INTERVAL '1' HOUR, NULL);
INSERT INTO MISC_PAYMENT VALUES ('P002', DATE '2026-12-01', 820, 'E', 'E001', 'HSBC', 'Y', LOCALTIMESTAMP - INTERVAL '1' HOUR, NULL);
INSERT INTO MISC_PAYDET VALUES ('P001', 'INV-77', DATE '2026-11-30');
INSERT INTO MISC_PAYDET VALUES ('P002', 'EXP-12', DATE '2026-12-01');
INSERT INTO BANK_EPAY_STATUS VALUES ('P000', 'File Uploaded to Bank''s SFTP Server', LOCALTIMESTAMP - INTERVAL '1' DAY);
