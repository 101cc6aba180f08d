package alrolia;

/**
 * It encapsulates Name-Value pairs of strings.
 */
class Assoc {

  public String name  = null;
  public String value = null;

  /**
   * A null name or value throws NullPointerException here.
   */
  public Assoc (String name, String value){
    this.name  = new String(name);
    this.value = new String(value);
  }
}
