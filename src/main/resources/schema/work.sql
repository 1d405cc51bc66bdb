-- Work repository: the tables used by the code, in their plainest form.

-- ID sequences of the work repository, same layout as in the master repository.
CREATE TABLE SNP_ID (
  ID_SEQ NUMERIC(10) NOT NULL,
  ID_TBL VARCHAR(128) NOT NULL,
  ID_NEXT NUMERIC(19) NOT NULL,
  PRIMARY KEY (ID_TBL)
);
