-- pubdata's log database (d2_pubdatalog): the domain log table named by <domain>.logdbtable, and the
-- player log table playerlog1 (with splittable=1, tables playerlog2 .. playerlog51 of the same form).
CREATE TABLE IF NOT EXISTS pd_example_log (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type INT NOT NULL,
	find VARCHAR(255),
	note TEXT,
	time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS playerlog1 (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	domain VARCHAR(64) NOT NULL,
	name VARCHAR(64),
	type INT NOT NULL,
	find VARCHAR(255),
	key1 VARCHAR(255),
	key2 VARCHAR(255),
	key3 VARCHAR(255),
	key4 VARCHAR(255),
	note TEXT,
	time BIGINT NOT NULL
);
