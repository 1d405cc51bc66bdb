-- Master repository: the tables used by the code, in their plainest form.

-- Repository ID, read once by the repository sequences (11g mode suffix); IND_EXT_AUTH: '1' when
-- the users are authenticated by the external identity store, else by the passwords of SNP_USER.
CREATE TABLE SNP_LOC_REP (
  REP_ID NUMERIC(10) NOT NULL,
  IND_EXT_AUTH CHAR(1) DEFAULT '0'
);

-- ID sequences: one row per sequence name (ID_TBL), ID_NEXT is the last value handed out.
CREATE TABLE SNP_ID (
  ID_SEQ NUMERIC(10) NOT NULL,
  ID_TBL VARCHAR(128) NOT NULL,
  ID_NEXT NUMERIC(19) NOT NULL,
  PRIMARY KEY (ID_TBL)
);

-- Users of the repository; PASS holds the stored form of the password.
CREATE TABLE SNP_USER (
  I_WUSER NUMERIC(19) NOT NULL,
  WUSER_NAME VARCHAR(400) NOT NULL,
  PASS VARCHAR(128),
  IND_SUPERVISOR CHAR(1),
  EXPIRATION_DATE TIMESTAMP,
  GUID_EXTERNAL VARCHAR(255),
  USER_COMMUNITY VARCHAR(10),
  GLOBAL_ID VARCHAR(36),
  INTERNAL_VERSION NUMERIC(10),
  PRIMARY KEY (I_WUSER),
  UNIQUE (WUSER_NAME)
);

-- Data server connections: the JDBC settings of each.
CREATE TABLE SNP_CONNECT (
  I_CONNECT NUMERIC(10) NOT NULL,
  JAVA_DRIVER VARCHAR(250),
  JAVA_URL VARCHAR(250),
  USER_NAME VARCHAR(400),
  PASS VARCHAR(400),
  PRIMARY KEY (I_CONNECT)
);

-- Data sources: the JNDI name under which an agent reaches the database of a connection.
CREATE TABLE SNP_DATASOURCE (
  I_CONNECT NUMERIC(10) NOT NULL,
  AGENT_NAME VARCHAR(400) NOT NULL,
  JNDI_NAME VARCHAR(400) NOT NULL,
  PRIMARY KEY (I_CONNECT, AGENT_NAME)
);

-- Roles of the repository.
CREATE TABLE SNP_ROLE (
  I_ROLE NUMERIC(19) NOT NULL,
  ROLE_NAME VARCHAR(400) NOT NULL,
  PRIMARY KEY (I_ROLE),
  UNIQUE (ROLE_NAME)
);

-- Users and roles of the external identity store known to the repository: UNIQUE_ID is the GUID,
-- else the unique name, else the name; PRINCIPAL_TYPE is U (user) or R (role).
CREATE TABLE SNP_ENT_PRINCIPAL (
  UNIQUE_ID VARCHAR(1000) NOT NULL,
  GUID VARCHAR(255),
  UNIQUE_NAME VARCHAR(1000),
  PRINCIPAL_NAME VARCHAR(400),
  PRINCIPAL_TYPE CHAR(1),
  PRIMARY KEY (UNIQUE_ID)
);

-- Enterprise principals mapped to the roles.
CREATE TABLE SNP_ENT_PRINCIPAL_MAP_ROLE (
  I_ROLE NUMERIC(19) NOT NULL,
  UNIQUE_ID VARCHAR(1000) NOT NULL,
  PRIMARY KEY (I_ROLE, UNIQUE_ID),
  FOREIGN KEY (I_ROLE) REFERENCES SNP_ROLE (I_ROLE),
  FOREIGN KEY (UNIQUE_ID) REFERENCES SNP_ENT_PRINCIPAL (UNIQUE_ID)
);

-- Physical schemas, and the contexts they are used in (rows deleted with their schema).
CREATE TABLE SNP_PSCHEMA (
  I_PSCHEMA NUMERIC(19) NOT NULL,
  PRIMARY KEY (I_PSCHEMA)
);

CREATE TABLE SNP_PSCHEMA_CONT (
  I_PSCHEMA NUMERIC(19) NOT NULL,
  I_CONTEXT NUMERIC(19) NOT NULL
);

-- Data servers; PASS holds the cipher text of the password, NULL while the credential store
-- keeps it.
CREATE TABLE SNP_DATA_SERVER (
  I_DATA_SERVER NUMERIC(19) NOT NULL,
  USER_NAME VARCHAR(400),
  PASS VARCHAR(400),
  PRIMARY KEY (I_DATA_SERVER)
);

-- Enterprise schedulers, with the cipher texts of their design-time and runtime credentials.
CREATE TABLE SNP_ENT_SCHEDULER (
  I_ENT_SCHEDULER NUMERIC(19) NOT NULL,
  SEC_CREDENTIALS VARCHAR(400),
  SEC_RT_CREDENTIALS VARCHAR(400),
  PRIMARY KEY (I_ENT_SCHEDULER)
);

-- Audit records: who created, updated or deleted which entity (alias and key), and when.
CREATE TABLE SNP_AUDIT (
  EVENT_TYPE VARCHAR(10) NOT NULL,
  ENTITY_NAME VARCHAR(128) NOT NULL,
  ENTITY_ID VARCHAR(128),
  USER_NAME VARCHAR(400),
  EVENT_DATE TIMESTAMP NOT NULL
);
