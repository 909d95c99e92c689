/*
 * Fluent update statement for a table: each method sets values, a filter, an ordering or a row
 * limit, and returns the statement for chaining.
 */
package eu.lorretix.hytemanagement.libs.mysql.cj.xdevapi;

import java.util.Map;

public interface UpdateStatement extends Statement<UpdateStatement, Result> {
  UpdateStatement set(Map<String, Object> fieldsAndValues);
  
  UpdateStatement set(String field, Object value);
  
  UpdateStatement where(String searchCondition);
  
  UpdateStatement orderBy(String... sortFields);
  
  UpdateStatement limit(long numberOfRows);
}
