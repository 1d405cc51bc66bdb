-- Work repository: the tables used by the code, in their plainest form.

-- ID sequences of the work repository, same layout as in the master repository.
CREATE TABLE SNP_ID (
  ID_SEQ NUMERIC(10) NOT NULL,
  ID_TBL VARCHAR(128) NOT NULL,
  ID_NEXT NUMERIC(19) NOT NULL,
  PRIMARY KEY (ID_TBL)
);

-- Reverse-engineering staging tables: one row per table and per column of a model, keyed by
-- the model's internal id (I_MOD) or its GUID (MOD_GUID).
CREATE TABLE SNP_REV_TABLE (
  I_MOD NUMERIC(10),
  MOD_GUID VARCHAR(36),
  TABLE_NAME VARCHAR(128) NOT NULL,
  RES_NAME VARCHAR(400),
  TABLE_ALIAS VARCHAR(128),
  TABLE_DESC VARCHAR(250),
  IND_SHOW VARCHAR(1),
  TABLE_TYPE VARCHAR(2)
);

CREATE TABLE SNP_REV_COL (
  I_MOD NUMERIC(10),
  MOD_GUID VARCHAR(36),
  TABLE_NAME VARCHAR(128) NOT NULL,
  COL_NAME VARCHAR(128) NOT NULL,
  COL_HEADING VARCHAR(128),
  COL_DESC VARCHAR(250),
  DT_DRIVER VARCHAR(35),
  POS NUMERIC(10),
  LONGC NUMERIC(10),
  SCALEC NUMERIC(10),
  COL_MANDATORY VARCHAR(1),
  CHECK_FLOW VARCHAR(1),
  CHECK_STAT VARCHAR(1)
);

-- Load plan instances: the load plan run (I_LOAD_PLAN, its name) and the instance's keywords.
CREATE TABLE SNP_LP_INST (
  I_LP_INST NUMERIC(19) NOT NULL,
  I_LOAD_PLAN NUMERIC(19),
  LOAD_PLAN_NAME VARCHAR(400),
  SESS_KEYWORDS VARCHAR(4000),
  PRIMARY KEY (I_LP_INST)
);
