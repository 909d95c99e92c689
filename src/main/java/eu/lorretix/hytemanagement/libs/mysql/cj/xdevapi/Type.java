/*
 * Enumerates column data types: numeric, text, bytes, temporal, JSON, set, enum and geometry.
 */
package eu.lorretix.hytemanagement.libs.mysql.cj.xdevapi;

public enum Type
{
  BIT,  TINYINT,  SMALLINT,  MEDIUMINT,  INT,  BIGINT,  FLOAT,  DECIMAL,  DOUBLE,  JSON,  STRING,  BYTES,  TIME,  DATE,  DATETIME,  TIMESTAMP,  SET,  ENUM,  GEOMETRY;
}
