-- Role database of gamedb (settings prefix gameDb, database d2_game), read and written by
-- com.d2.db.serv.gamedb.GameDBConn. Loading it again keeps existing rows.

-- accounts: the password checked by login (type 9), gm level, adult flag, state (1 = killed)
CREATE TABLE IF NOT EXISTS account (
	account    VARCHAR(64)  NOT NULL PRIMARY KEY,
	password   VARCHAR(128) NOT NULL DEFAULT '',
	gmlevel    INT          NOT NULL DEFAULT 0,
	adult      INT          NOT NULL DEFAULT 0,
	state      INT          NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- roles, one per account; uid is "<servergroup>-<roleserial>"; serverid '' means never entered;
-- deltime and createtime are epoch milliseconds, deltime 0 means no deletion pending
CREATE TABLE IF NOT EXISTS role (
	name       VARCHAR(64)  NOT NULL PRIMARY KEY,
	account    VARCHAR(64)  NOT NULL,
	uid        VARCHAR(64)  NOT NULL,
	serverid   VARCHAR(64)  NOT NULL DEFAULT '',
	x          FLOAT        NOT NULL DEFAULT 0,
	y          FLOAT        NOT NULL DEFAULT 0,
	z          FLOAT        NOT NULL DEFAULT 0,
	rolemodel  MEDIUMBLOB   NULL,
	roledata   MEDIUMBLOB   NULL,
	deltime    BIGINT       NOT NULL DEFAULT 0,
	createtime BIGINT       NOT NULL DEFAULT 0,
	UNIQUE KEY role_account (account),
	UNIQUE KEY role_uid (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- roles deleted after their grace period (a name may come back after it was freed)
CREATE TABLE IF NOT EXISTS delrole (
	id          BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name        VARCHAR(64)  NOT NULL,
	uid         VARCHAR(64)  NOT NULL,
	account     VARCHAR(64)  NOT NULL,
	serverid    VARCHAR(64)  NOT NULL DEFAULT '',
	x           FLOAT        NOT NULL DEFAULT 0,
	y           FLOAT        NOT NULL DEFAULT 0,
	z           FLOAT        NOT NULL DEFAULT 0,
	rolemodel   MEDIUMBLOB   NULL,
	roledata    MEDIUMBLOB   NULL,
	createtime  BIGINT       NOT NULL DEFAULT 0,
	deltime     BIGINT       NOT NULL DEFAULT 0,
	archivetime BIGINT       NOT NULL DEFAULT 0,
	KEY delrole_name (name),
	KEY delrole_account (account)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- key/value of gamedb, e.g. roleserial (the next role serial)
CREATE TABLE IF NOT EXISTS keyvalue (
	keyname    VARCHAR(64)  NOT NULL PRIMARY KEY,
	keyvalue   VARCHAR(255) NOT NULL DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the balance of an account (type 12 reads it, type 13 lowers it)
CREATE TABLE IF NOT EXISTS purse (
	account    VARCHAR(64)  NOT NULL PRIMARY KEY,
	purse      INT          NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- gifts, one row per gift string; type 19 returns those of the account's earliest time,
-- type 20 deletes an account's gifts of one time
CREATE TABLE IF NOT EXISTS gift (
	id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
	account    VARCHAR(64)  NOT NULL,
	time       INT          NOT NULL,
	gift       TEXT         NOT NULL,
	KEY gift_account (account, time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
