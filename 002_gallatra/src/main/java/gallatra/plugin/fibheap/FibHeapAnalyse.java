/*
 * Generates Fibonacci-heap operation sequences for exercises and works only on copies of the heap
 * passed in. getOperations builds candidate INSERT, DELETE_MIN, DELETE and DECREASE_KEY operations
 * from the keys in use and from one random free key per gap. getInstanceWithDifficulty replays a
 * list of operation types, picks for each step a candidate whose rating lies in a band set by the
 * difficulty, and sums the ratings. fullAutomatic chains init, scramble and autoGen, and applies
 * each phase's result before the next phase starts.
 */
package gallatra.plugin.fibheap;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.plugin.Analysable;

public class FibHeapAnalyse implements Analysable {
  
   
  /**
   * Builds the candidate list for the current heap state; getInstanceWithDifficulty calls it again
   * after every executed step.
   */
  public OperationQueue getOperations(Object o) {
    FibHeapDSExt fibHeap = null;
    // Copies the input so that building and trying candidates never alters the caller's heap.
    if (o instanceof FibHeapExt)
      fibHeap = (FibHeapDSExt)((FibHeapExt) o).copyDS();
    else
    if (o instanceof FibHeapDSExt)
      fibHeap = (FibHeapDSExt)((FibHeapDSExt) o).clone();
    
    // Keys are indexes into the node array, so a key is present when its slot is non-null.
    Vector presentKeys = getPresentKeys(fibHeap);
    Vector randomKeys = getRandomKeysFromIntervalls(fibHeap, presentKeys);
    OperationQueue v = new OperationQueue();

    v.addAll(genInserts(randomKeys));
    v.addAll(genDeletemin(presentKeys));
    v.addAll(genDeletes(presentKeys));
    v.addAll(genDecreasekeys(presentKeys, randomKeys));
    // Runs each candidate on its own clone of the copied heap, so the candidates do not change one
    // another's starting state.
    calcOperations(fibHeap, v);
    return v;
  }
  
  /**
   * One step is taken per entry of givenOQ, and only its ID is used. A step with no matching
   * candidate is skipped, so the result can be shorter than givenOQ. The heap passed in is changed
   * as the steps execute.
   */
  private OperationQueue getInstanceWithDifficulty(OperationQueue givenOQ, int difficulty, FibHeapDSExt fibHeap) {
    // Variablen-Deklaration
    int overallRating = 0;
    OperationQueue operationQueueToReturn = new OperationQueue();

    for(int i = 0; i < givenOQ.length(); i++) {
      // Hole die verfügbaren Operationen
      OperationQueue oq = getOperations(fibHeap);
      Operation[] op = oq.toArray();
      Operation.setSort(0);
      Arrays.sort(op);
      String actOp = givenOQ.get(i).getID();
      Operation opToExecute = null;

      if(!actOp.equals("DELETE_MIN")) {
        // Bestimme die Ratingspannweite und die Differenz zu dmin bzw. dmax
        int min = op[0].getRating();
        int max = op[op.length-1].getRating();
        float delta = (max-min)/3;

        // Bestimme die neuen Grenzen dmin und dmax
        int dmin = min + Math.round(delta*difficulty);
        // Both bounds grow with the difficulty: with min 0, max 9 and delta 3.0, difficulty 0
        // gives 0..3, 1 gives 3..6 and 2 gives 6..9.
        int dmax = max - Math.round(delta*((3-difficulty-1)));
        // Hole die Operationen die im gew. Bereich sind
        int minIndex = 0;
        // The band is the half-open range [minIndex, maxIndex): minIndex is one past the last
        // entry rated below dmin, and maxIndex is the first entry rated above dmax.
        int maxIndex = op.length;
        for(int j = op.length-2; j >= 0; j--)
          if(op[j].getRating() < dmin) {minIndex = j+1; break;}
        for(int j = 0; j < op.length; j++)
          if(op[j].getRating() > dmax) {maxIndex = j; break;}
        Vector vec = new Vector();

        for (int j=minIndex; j<maxIndex; j++)
          if(op[j].getID().equals(actOp))
            vec.add(op[j]);

        // With no candidate of the wanted type inside the band, the nearest one below the band is
        // taken, scanning down from minIndex; failing that, the first one above it is taken,
        // scanning up from maxIndex.
        if(vec.size() == 0) {
          int j =minIndex;
          for(;j >= 0; j--)
            if(op[j].getID().equals(actOp))
              break;
          if(j < 0)
            for(j = maxIndex; j < op.length; j++)
              if(op[j].getID().equals(actOp))
                break;
          // When neither scan finds a match, j is op.length and no operation is taken.
          if(j >= 0 && j < op.length)
            opToExecute = op[j];
        } else {
          int sel = (int)(Math.random() * vec.size());
          opToExecute = (Operation)vec.elementAt(sel);
        } // if 
      } else { // Sonderbehandlung bei DELETE_MIN
        // DELETE_MIN ignores the band, because there is only one such candidate. It is dropped on
        // an empty heap.
        if(fibHeap.getHeapSize() > 0)
          opToExecute = new Operation("DELETE_MIN", Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE);
      } // if-else
      
      if(opToExecute != null) {
        // Executing on fibHeap makes the next loop pass generate candidates from the updated heap.
        opToExecute.execute(fibHeap);
        overallRating += opToExecute.getRating();
        operationQueueToReturn.add(opToExecute);
      } // if
    } // for
    operationQueueToReturn.setRating(overallRating);
    return operationQueueToReturn;
  } // getInstanceWithDifficulty(OperationQueue, int, FibHeapDSExt)

  /**
   * For every INSERT in givenOperations, a new unused key is chosen at random. A DELETE_MIN is
   * kept only if some key is marked as used. Other operation types are dropped, and difficulty and
   * mode are not read.
   */
  public OperationQueue init(Object o, OperationQueue givenOperations, int difficulty, int mode) {
  // Variablendeklaration
    Object dsObject = null;
    
    // Sichere das DS ab
    if (o instanceof FibHeapExt) { 
      FibHeapDSExt fibHeapCopy = (FibHeapDSExt)((FibHeapExt) o).copyDS();
      dsObject = fibHeapCopy;
    } else if(o instanceof FibHeapDSExt)
      dsObject = (FibHeapDSExt)((FibHeapDSExt) o).clone();
           
    OperationQueue oq = new OperationQueue();
    
    if(dsObject != null) {
      // A value of -1 marks a free key and 1 marks a used key. Slot 0 is set to 0 so that the
      // insert loop never picks key 0.
      int[] keys = new int[100];

      Arrays.fill(keys, -1);
      keys[0] = 0;
      FibNodeDS[] nodes = ((FibHeapDSExt) dsObject).getAllNodes();
      for (int i = 0; i < nodes.length && i < keys.length; i++)
        if (nodes[i] != null)
          keys[i] = 1;
      oq = new OperationQueue();
      Enumeration en = givenOperations.toVector().elements();
      while(en.hasMoreElements()) {
        Operation op = (Operation)en.nextElement();
        Operation todoOp = null;

        if(op.getID().equals("INSERT")) {
          int value = -1;
          
          do {
            // Math.round of random*99 yields 0..99, which matches the array size.
            value = (int)Math.round(Math.random()*99);
          } while (keys[value] != -1);
          keys[value] = 1;
          todoOp = new Operation("INSERT", value, Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else if(op.getID().equals("DELETE_MIN")) {
            boolean empty = true;
            for (int i = 0; i < keys.length; i++) {
              if (keys[i] == 1) {
                empty = false; break;
              } // if
            } // for        
          if(!empty)
            todoOp = new Operation("DELETE_MIN");
        } // if
        if(todoOp != null) {
          todoOp.execute(dsObject);
          oq.add(todoOp);
        } // if
      } // while
      return oq;
    } 
    return oq;
  } // init(Object, OperationQueue, int, int)
  
  public OperationQueue scramble(Object o, OperationQueue givenOperations, int difficulty, int mode) {
    // Variablendeklaration
    Object dsObject = null;
    
    // Sichere das DS ab
    if(o instanceof FibHeapExt) { 
      FibHeapDSExt fibHeapCopy = (FibHeapDSExt)((FibHeapExt) o).copyDS();
      dsObject = fibHeapCopy;
    } else if(o instanceof FibHeapDSExt)
        dsObject = o;
    FibHeapDSExt fibHeap = (FibHeapDSExt)dsObject;

    // Erzeuge eine Test-Instanz
    givenOperations.shuffleDelmin();
    // Runs on a clone, so even when o is the heap itself it is left unchanged.
    FibHeapDSExt fibHeapCopy = (FibHeapDSExt)fibHeap.clone();
    return getInstanceWithDifficulty(givenOperations, difficulty, fibHeapCopy);
  }
  
  /**
   * Works through the shuffled operations in chunks of at most permSize. For each chunk, every
   * permutation is rated from the current work heap, and one is chosen by difficulty. The chosen
   * ops are applied to work so that the next chunk starts from the result.
   */
  public OperationQueue autoGen(Object o, OperationQueue givenOperations, int difficulty, int mode) {
    // Variablendeklaration
    Object dsObject = null;
    
    // Sichere das DS ab
    if(o instanceof FibHeapExt) { 
      FibHeapDSExt fibHeapCopy = (FibHeapDSExt)((FibHeapExt) o).copyDS();
      dsObject = fibHeapCopy;
    } else if(o instanceof FibHeapDSExt)
        dsObject = o;
    FibHeapDSExt fibHeap = (FibHeapDSExt)dsObject;
    
    // Variablendeklaration
    OperationQueue retOQ = new OperationQueue();
    int permSize = 4;
    FibHeapDSExt work = (FibHeapDSExt)fibHeap.clone();
    
    // Mische die Operationen durch
    givenOperations.shuffle();
    OperationQueue temp = (OperationQueue)givenOperations.clone();

    do {
      OperationQueue oqInput = (OperationQueue)temp.clone();

      // Keeps only the first permSize operations of the remaining queue.
      while(oqInput.length() > permSize)
        oqInput.remove(permSize);
      OperationQueue[] oqs = calcPermutations(work, oqInput, difficulty);
      OperationQueue oq = null;
      switch(difficulty) {
        case 0:
          oq = oqs[0];
          break;
        case 1:
          // Integer division picks the middle entry; for example, 24 permutations give index 12.
          oq = oqs[Math.round(oqs.length/2)];
          break;
        case 2:
          oq = oqs[oqs.length-1];
          break;
      } // switch
      if(oq != null) {
        retOQ.addAll(oq);
        Enumeration en = oq.toVector().elements();
        while(en.hasMoreElements()) {
          Operation op = (Operation)en.nextElement(); 
          op.execute(work);
        } // while
      } // if
      // Drops the chunk just processed, which is the whole rest of the queue when fewer than
      // permSize remain.
      int l = (temp.length() > permSize ? permSize : temp.length());
      for(int i = 0; i < l; i++)
        temp.remove(0);
    } while(temp.length() > 0);
    return retOQ;
  }

  public OperationQueue[] fullAutomatic(Object o, OperationQueue initOQ, OperationQueue scrambleOQ,
      OperationQueue autoGenOQ, int difficulty, int mode) {
    
    // Mode 1 produces nothing.
    if(mode == 1)
      return null;

    // Variablendeklaration
    Object dsObject = null;
    
    // Sichere das DS ab
    if(o instanceof FibHeapExt) { 
      FibHeapDSExt fibHeap = (FibHeapDSExt)((FibHeapExt) o).copyDS();
      dsObject = fibHeap;
    } else if(o instanceof FibHeapDSExt)
        dsObject = (FibHeapDSExt)((FibHeapDSExt) o).clone();

    if(dsObject == null)
      return null;

    // Variablendeklaration
    OperationQueue[] mainOQ = new OperationQueue[2];

    mainOQ[0] = new OperationQueue();
    mainOQ[1] = new OperationQueue();

    // init, scramble and autoGen all work on copies, so dsObject changes only through the execute
    // calls. Each phase therefore sees the state left by the phases before it.
    OperationQueue oq = init(dsObject, initOQ, difficulty, mode);
    oq.execute(dsObject);
    // The init and scramble results form the first queue, and the autoGen result forms the second.
    mainOQ[0].addAll(oq);
    oq = scramble(dsObject, scrambleOQ, difficulty, mode);
    oq.execute(dsObject);
    mainOQ[0].addAll(oq);
    oq = autoGen(dsObject, autoGenOQ, difficulty, mode);
    oq.execute(dsObject);
    mainOQ[1].addAll(oq);

    return mainOQ;
  } // fullAutomatic(Object, OperationQueue, OperationQueue, OperationQueue, int, int)
  
  /**
   * Every permutation is instantiated from a fresh clone of the same starting heap, so the results
   * can be compared. The array is then sorted with OperationQueue's own ordering.
   */
  private OperationQueue[] calcPermutations(FibHeapDSExt fibHeap, OperationQueue givenOperations, int difficulty) {
    long millis = System.currentTimeMillis();
    OperationQueue[] permutations = givenOperations.getPermutations();
    FibHeapDSExt fibHeapOriginal = (FibHeapDSExt)fibHeap.clone();

    for (int i = 0; i < permutations.length; i++) {
      FibHeapDSExt fibHeapCopy = (FibHeapDSExt)fibHeapOriginal.clone();
      permutations[i] = getInstanceWithDifficulty(permutations[i], difficulty, fibHeapCopy);
    }
    Arrays.sort(permutations);
    millis = System.currentTimeMillis() - millis;
    return permutations;
  }
  
  private void calcOperations(FibHeapDSExt fibHeap, OperationQueue operations) {
    for (int i = 0; i < operations.length(); i++) {
      Operation op = operations.get(i);
      FibHeapDSExt fibHeapCopy = (FibHeapDSExt) fibHeap.clone();
      op.execute(fibHeapCopy);
    }
  }

  /**
   * Pairs each present key k with each random free key below it. For example, present {5, 9} and
   * random {3, 7} give (5→3), (9→3) and (9→7).
   */
  private OperationQueue genDecreasekeys(Vector pKeys, Vector rKeys) {
    OperationQueue vec = new OperationQueue();
    Enumeration en = pKeys.elements(); 
    
    while(en.hasMoreElements()) {
      int k = ((Integer)en.nextElement()).intValue();
      Enumeration en2 = rKeys.elements();
      
      while(en2.hasMoreElements()) {
        int newKey = ((Integer)en2.nextElement()).intValue();
        if(newKey < k) { 
          Operation op = new Operation("DECREASE_KEY", k, newKey, Integer.MIN_VALUE); 
          vec.add(op);
        } // if
      } // while
    } // while
    return vec;
  } // genDecreasekeys(Vector, Vector)

  private OperationQueue genDeletes(Vector keysVec) {
    OperationQueue vec = new OperationQueue();
    Enumeration en = keysVec.elements(); 
    
    while(en.hasMoreElements()) {
      int k = ((Integer)en.nextElement()).intValue();
      Operation op = new Operation("DELETE", k, Integer.MIN_VALUE, Integer.MIN_VALUE); 
      vec.add(op);
    } // while
    return vec;
  } // genDeletes(Vector)

  /**
   * Adds a single DELETE_MIN, and only when at least one key is present.
   */
  private OperationQueue genDeletemin(Vector keysVec) {
    OperationQueue vec = new OperationQueue();
    
    if(keysVec.size() == 0)
      return vec;
    Operation op = new Operation("DELETE_MIN", Integer.MIN_VALUE, Integer.MIN_VALUE, 
      Integer.MIN_VALUE); 
    vec.add(op);
    return vec;
  } // genDeletemin(Vector)

  private OperationQueue genInserts(Vector keys) {
    OperationQueue vec = new OperationQueue();
    Enumeration en = keys.elements(); 
    
    while(en.hasMoreElements()) {
      int k = ((Integer)en.nextElement()).intValue();
      Operation op = new Operation("INSERT", k, Integer.MIN_VALUE, Integer.MIN_VALUE); 
      vec.add(op);
    } // while
    return vec;
  } // genInserts(Vector)

  /**
   * Prints the label and the integer values on one line to standard output.
   */
  private void printOut(String s, Vector v) {
    System.out.print(s+"  ");
    Enumeration en = v.elements();
    
    while(en.hasMoreElements()) {
      int k = ((Integer)en.nextElement()).intValue();
      System.out.print(k+" ");
    } // while
    System.out.println();
  } // printOut(String, Vector)

  private Vector getPresentKeys(FibHeapDSExt fibHeap) {
    FibNodeDS[] keys = fibHeap.getAllNodes();
    Vector vec = new Vector();
    
    for(int i = 0; i < keys.length; i++)
      if(keys[i] != null)
        vec.add(new Integer(i));
    return vec;
  } // getPresentKeys(FibHeapDSExt)

  /**
   * Alternates between skipping used slots and measuring the following run of free slots, then
   * takes one random key from each run. With keys 3 and 7 used, the runs are 1..2, 4..6 and 8..99,
   * so three keys result. Scanning starts at 1, so key 0 is never offered.
   */
  private Vector getRandomKeysFromIntervalls(FibHeapDSExt fibHeap, Vector presentKeys) {
    FibNodeDS[] keys = fibHeap.getAllNodes();
    int maxKey = keys.length;
    Vector vec = new Vector();
    int start = 1;
    int end = 1;
    
    // picks one random free key from each gap between used keys
    do {
      while((start < maxKey) && (keys[start] != null))
        start++; // while
      end = start;
      while((end < maxKey) && (keys[end] == null))
        end++; // while
      int width = end - start;
      if(width > 0) {
        int r = (int)(Math.random()*width);
        vec.add(new Integer(start+r));
      } // if
      start = end;
    } while((start < maxKey) && (end < maxKey));
    return vec;
  } // getRandomKeysFromIntervalls(FibHeapDSExt, Vector)
} // class FibHeapAnalyse
