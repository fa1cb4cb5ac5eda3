-- Log database of gamedb (settings prefix logDb, database d2_log), written by
-- com.d2.db.serv.gamedb.GameDBConn. Loading it again keeps existing rows.
-- logtime is added by the database; gamedb passes no times.

-- player logs (type 7): playerlog1 only, or with splittable=1 playerlog<type/100+1> for type 0..5000
CREATE TABLE IF NOT EXISTS playerlog1 (
	id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
	logtime    DATETIME(3)  NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	name       VARCHAR(64)  NOT NULL DEFAULT '',
	uid        VARCHAR(64)  NOT NULL DEFAULT '',
	type       INT          NOT NULL DEFAULT 0,
	find       TEXT         NULL,
	key1       TEXT         NULL,
	key2       TEXT         NULL,
	key3       TEXT         NULL,
	key4       TEXT         NULL,
	note       TEXT         NULL,
	KEY playerlog_name (name),
	KEY playerlog_uid (uid),
	KEY playerlog_type (type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS playerlog2 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog3 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog4 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog5 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog6 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog7 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog8 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog9 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog10 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog11 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog12 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog13 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog14 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog15 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog16 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog17 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog18 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog19 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog20 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog21 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog22 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog23 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog24 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog25 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog26 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog27 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog28 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog29 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog30 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog31 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog32 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog33 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog34 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog35 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog36 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog37 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog38 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog39 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog40 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog41 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog42 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog43 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog44 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog45 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog46 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog47 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog48 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog49 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog50 LIKE playerlog1;
CREATE TABLE IF NOT EXISTS playerlog51 LIKE playerlog1;

-- item log (type 8)
CREATE TABLE IF NOT EXISTS itemlog (
	id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
	logtime    DATETIME(3)  NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	config     VARCHAR(255) NOT NULL DEFAULT '',
	uid        VARCHAR(64)  NOT NULL DEFAULT '',
	type       INT          NOT NULL DEFAULT 0,
	user       VARCHAR(255) NOT NULL DEFAULT '',
	find       TEXT         NULL,
	note       TEXT         NULL,
	KEY itemlog_uid (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- GM command log (type 14)
CREATE TABLE IF NOT EXISTS gmcomlog (
	id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
	logtime    DATETIME(3)  NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	account    VARCHAR(64)  NOT NULL DEFAULT '',
	com        TEXT         NULL,
	note       TEXT         NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- other key/value, e.g. playercount (the online count, types 10/11)
CREATE TABLE IF NOT EXISTS other (
	keyname    VARCHAR(64)  NOT NULL PRIMARY KEY,
	keyvalue   VARCHAR(255) NOT NULL DEFAULT '',
	updatetime DATETIME(3)  NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
