/*
 * Table handle that creates insert, select, update and delete statements, and reports its row
 * count and whether it is a view.
 */
package eu.lorretix.hytemanagement.libs.mysql.cj.xdevapi;

import java.util.Map;

public interface Table extends DatabaseObject {
  InsertStatement insert();
  
  InsertStatement insert(String... fields);
  
  InsertStatement insert(Map<String, Object> fieldsAndValues);
  
  SelectStatement select(String... projection);
  
  UpdateStatement update();
  
  DeleteStatement delete();
  
  long count();
  
  boolean isView();
}
