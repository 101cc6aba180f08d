package gallatra.plugin;

import alrolia.CompObj;

/**
 This interface provides one methode to get a CompObj-instance.
 If a DataStructure implementation requires a CompObj-instance in any
 way, this interface should be implemented, together with the associated
 method.
 */
public interface AlroliaMainCompObj {
  /** get the <i>mainCompObj</i> in instance of the CompObj class handled
     by this object. MUST NEVER return null*/
  CompObj getMainCompObj();

}
