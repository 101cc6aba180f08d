package gallatra.plugin;

import gallatra.operation.OperationQueue;

/**
This Interface must be implemented by a Class, if it is
to be used by the OperationAnalysor as a possibility to generate, read in
(scramble), inverse-scramble or fully automatic process Operations on
an arbitrary Object. <br>
The basic idea behind the design of GALLATRA was to split these tasks
from the datastructure display (maintaining).<br>
As the OperationAnalysor is independent of the possible
AlroliaObj Classes, a standard interface was provided.<br>
It should be noted, that an OperationObservable can be useful
to generate simple and standard operations.
<br><br>
Both InteractiveAnalysor and automatic/generating
OperationAnalysors are disjoint in view of interface.
An InteractiveAnalysor is an Interactive (for students)
Data structure Display plus a Class, that implements this Interface.


@see OperationAnalysor
@see InteractiveAnalysor
@see OperationObservable
@see gallatra.operation.Operation
@see OperationQueue

*/

public interface Analysable {

  /**
  This method creates a set of Operations that represents the current
  state of a Datastructure. Standard operations, like INSERT or DEL
  could be used in this case, as the order of the operations is not
  important.
  */
  public OperationQueue getOperations(Object data);

  /**
  Initializing Problem Queue for student.
  @param data Object that is used for the generation
  @param operations existing problemset, if no argument is passed as <code>null</code>
  @param difficulty of the operations (Difficulties id)
  @param mode of the exercise (ExerciseMode id)
  */
  public OperationQueue init(Object data, OperationQueue operations, int difficulty, int mode);

  /**
  Scrambles, reads in or forges a
  sequence of Operations and returns them.

  @param data Object that is used for the generation
  @param operations existing problemset, if no argument is passed as <code>null</code>
  @param difficulty of the operations (Difficulties id)
  @param mode of the exercise (ExerciseMode id)
  */
  public OperationQueue scramble(Object data, OperationQueue operations, int difficulty, int mode);

  /**
  Generates a sequence of Operations and returns them. Used to
  automatically process. The tricky part here is, that one
  must bear in mind the ordering  of passing and generating Operations
  on the Object. If one wants to construct eligible Operations,
  one should use the OperationObservable mechanism.

  @param data Object that is used for the generation
  @param operationQueue existing problemset, if no argument is passed as <code>null</code>
  @param difficulty of the operations (Difficulties id)
  @param mode of the exercise (ExerciseMode id)
  */
  public OperationQueue autoGen(Object data, OperationQueue operationQueue, int difficulty, int mode);

  /**
  Performs a automatic solutions. Returns an OperationQueues
  describing the operation on the Object of
  type <code>[Given, correct, student, feedback],
  [correct, student, feedback], [correct]</code> or
  <code>[null, null, null, null]</code> (none calculated).<br>
  If the object was modified, the result of the Operation will
  be passed by the return Operation itself.

  @param data Object that is used for the generation
  @param initOQ operations from the initialisation
  @param scrambleOQ scrambled operations
  @param autoGenOQ automatically generated operations
  @param difficulty of the operations (Difficulties id)
  @param mode of the exercise (ExerciseMode id)
  */

  public OperationQueue[] fullAutomatic(Object data, OperationQueue initOQ, OperationQueue scrambleOQ, OperationQueue autoGenOQ, int difficulty, int mode);

}
