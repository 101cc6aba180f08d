package gallatra.plugin;

/**
 This interface provides functionality for deep copying.
 If a DataStructure implementation requires deep copying in any
 way, this interface should be implemented, together with the associated deepCopy Method. This has to return
 an object of the calling class itself that was deep copied.
*/
public interface Copyable {

  /** deep copies the instance of this Class and returns it as an Object*/
  Object deepCopy();
}
