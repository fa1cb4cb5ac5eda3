-- pubdata's data database (d2_pubdata): one table per saving domain, named by <domain>.dbtable in
-- conf/pubdata.properties; one row per field, holding the field's saved blob.
CREATE TABLE IF NOT EXISTS pd_example (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	field_name VARCHAR(128) NOT NULL UNIQUE,
	data MEDIUMBLOB NOT NULL
);
