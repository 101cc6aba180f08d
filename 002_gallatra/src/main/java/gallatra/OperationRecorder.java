package gallatra;

import java.util.Enumeration;
import java.util.Vector;

import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.undoredo.UndoRedoInfo;

public class OperationRecorder implements ExerciseUpdateListener {

	private UndoRedoInfo undoRedoInfo;
	private Vector operations;
	private int position = -1;
	private int todoPosition = Integer.MAX_VALUE - 1;
	private int minPosition = 0;

	public OperationRecorder() {
		super();
		undoRedoInfo = new UndoRedoInfo();
		operations = new Vector();
	}

public void exerciseUpdate(ExerciseUpdateEvent e) {
	if (e.getID() == ExerciseUpdateEvent.BACK)
		back();
	else if (e.getID() == ExerciseUpdateEvent.FORWARD)
		forward();
	else if (e.getID() == ExerciseUpdateEvent.UNDO)
		undo();
	else if (e.getID() == ExerciseUpdateEvent.REDO)
		redo();
	else
	if (e.getID() == ExerciseUpdateEvent.OPERATION_EXECUTED) {
		add(e.getOperation());
		SimpleOperation so = e.getOperation();
		if (so instanceof SubOperation) {
			if (todoPosition == position-1) todoPosition++;
		}
	} else if (e.getID() == ExerciseUpdateEvent.RESET) {
		clear();
	} else if (e.getID() == ExerciseUpdateEvent.CLEAR_PRECEDING) {
		clearPreceding();
	} else if (e.getID() == ExerciseUpdateEvent.CLEAR_FOLLOWING) {
		clearFollowing();
	} else if (e.getID() == ExerciseUpdateEvent.JUMP)
		position += e.getValue();
	else if (e.getID() == ExerciseUpdateEvent.SPECIAL) {
		// A SPECIAL event must carry a non-null message; only this text is acted on.
		if (e.getMessage().equals("GO_IN_TODO-MODE")) goInTodoMode();
	}
  }

	public void add(Object obj) {
		SimpleOperation op = (SimpleOperation) obj;
		if (op != null)
			if (position < operations.size()-1) {
				Object o = operations.elementAt(position+1);
				if ( (o != null) && o instanceof SimpleOperation ) {
					SimpleOperation undoRedoOp = (SimpleOperation) o; 
					if (undoRedoOp.equals(op)) {
						position++;
						return;
					}
				}
			}
		Object o = null;
		if (op != null) o = op.clone();
		position++;
		undoRedoInfo.storeChange(position, operations, o);
	}

	private void back() {
		if (position <= minPosition) return;
		position--;
	}
	
	private void forward() {
		if (position >= operations.size()-1) return;
		position++;
	}

	private void undo() {
		undoRedoInfo.undo(operations);
	}
	
	private void redo() {
		undoRedoInfo.redo(operations);
	}

	public void clear() {
		minPosition = 0;
		position = 0;
		operations.removeAllElements();
		operations.add(null);
		Vector newv = new Vector();
		newv.add(null);
        undoRedoInfo.clear(newv);
	}

	private void clearPreceding() {
		Vector newv = new Vector();
		newv.add(null);
        undoRedoInfo.clear(newv);
        todoPosition -= operations.size()-1;
        position = 0;
		operations.lastElement();
		operations.removeAllElements();
		operations.add(null);
		minPosition = 0;
	}

	private void clearFollowing() {
		undoRedoInfo.clearFollowing(position + 1, operations);
	}

	public Object getCurrentOperation() {
		return operations.elementAt(position);
	}

	public int getCurrentOffset() {
		return position; 
	}
	
	public Object getNextOperation() {
		if (operations.size() <= position+1) return null;
		return operations.elementAt(position + 1);
	}
	
	public void goInTodoMode() {
		todoPosition = position;
	}
	

	/**
	 * Snaps a requested boundary so it never splits an unexecuted operation from its
	 * sub-operations. The candidates are each executed Operation's index, the last sub-operation
	 * index of each unexecuted one, and size. Forward takes the first candidate at or above the
	 * request; backward takes the last candidate at or below it, or 0. E.g. [null, A done, B open,
	 * s1, s2, C done] gives 1, 4, 5, 6: from 1 a request for 2 yields 4, and from 4 a request for
	 * 3 yields 1.
	 */
	public int getPossibleTodoPosition(int newTodoPosition) {
		if (newTodoPosition >= operations.size()) return operations.size();
		Vector v = new Vector();
		for (int i=0; i<operations.size(); i++) {
			SimpleOperation so = (SimpleOperation) operations.elementAt(i);
			if (so instanceof Operation) {
				Operation op = (Operation) so;
				if (op.isExecuted()) {
					v.add(new Integer(i));
					continue;
				} else { 
					i++;
					for (;i<operations.size(); i++) {
						so = (SimpleOperation) operations.elementAt(i);
						if (so instanceof Operation) {
							// Steps back onto the last sub-operation, so that index becomes the
							// candidate and the outer increment lands on the next Operation.
							i--;
							break;
						}
					}
					v.add(new Integer(i));
				}
			}
		}
		v.add(new Integer(operations.size()));
		for (int i=0; i<v.size(); i++) {
			int p = ((Integer) v.elementAt(i)).intValue();
			if (newTodoPosition >= todoPosition) {
				if (p >= newTodoPosition) {
					return p;
				}
			} else {
				if (newTodoPosition < todoPosition) {
					if (p > newTodoPosition) {
						if (i == 0) return 0;
						return ((Integer) v.elementAt(i-1)).intValue();
					}
				}
			}
		}
		return 0;
	}

	public void decreaseTodoPosition() {
		todoPosition = getPossibleTodoPosition(todoPosition-1);
	}
	
	public void increaseTodoPosition() {
		todoPosition = getPossibleTodoPosition(todoPosition+1);
	}

	public void setTodoPosition(int p) {
		todoPosition = p;
	}
	
	public int getTodoPosition() {
		return todoPosition;
	}
	
	public boolean isValidTodoPosition() {
		if (position <= todoPosition) return true;
		SimpleOperation firstTodoOp = (SimpleOperation) operations.elementAt(todoPosition+1);
		if (firstTodoOp instanceof SubOperation) return false;
		return true;
	}	
	
	
	public Failure getFirstFailure() {
		return getFailure(0, position);
	}	

	public Failure getUnlimitedFailure(int offset) {
		return getFailure(offset, operations.size()-1);
	}
	
	public Failure getLimitedFailure(int offset) {
		return getFailure(offset, position);
	}	
	
	private Failure getFailure(int offset, int limit) {
		if (offset < 0) return null;
		int counter, opCounter = 0;
		if (offset > 0) {
			counter = 0;
			Enumeration en = operations.elements();
			while (en.hasMoreElements() && counter < offset) {
				counter++;
				if (en.nextElement() instanceof Operation) {
					opCounter++;
				}
			}
		}
		for (int i = offset; i <= limit; i++) {
			SimpleOperation so = (SimpleOperation) operations.elementAt(i);
			if (so instanceof Operation) {
				Operation op = (Operation) so;
				if (!op.isExecuted()) {
					if (i < todoPosition ) {
						opCounter++;
						continue;
					}
					SubOperationQueue soqCorrect = op.getSubOperationQueue();
					SubOperationQueue soq = new SubOperationQueue();
					i++;
					int marker = i;
					for (; (i <= limit) && (operations.elementAt(i) instanceof SubOperation) ; i++) { 
						soq.add((SubOperation) operations.elementAt(i));
					}
					i--;
					int m = Math.min(soqCorrect.length(), soq.length());
					for (int j = 0; j < m; j++) {
						SubOperation so1 = soqCorrect.get(j);
						SubOperation so2 = soq.get(j);
						if (!so1.equals(so2)) {
							Failure f = new Failure();
							f.setSuperOp(op);
							f.setOffset(marker + j);
							f.setMaxOffset(marker + soq.length()-1);
							f.setCorrectOp(so1);
							f.setCurrentOp(so2);
							f.setOpNr(opCounter);
							f.setSubOpNr(j);
							f.setDescription(0);
							return f;
						}
					}
					if (soqCorrect.length() > soq.length()) {
						Failure f = new Failure();
						f.setSuperOp(op);
						f.setOffset(marker + soq.length());
						f.setMaxOffset(marker + soq.length());
						f.setOpNr(opCounter);
						f.setSubOpNr(m);
						f.setDescription(1);
						for (int j = soq.length(); j < soqCorrect.length(); j++) {
							f.addDifferentOperation(soqCorrect.get(j));
						}
						return f;
					} else if (soqCorrect.length() < soq.length()) {
						Failure f = new Failure();
						f.setSuperOp(op);
						f.setOffset(marker + soqCorrect.length());
						f.setMaxOffset(marker + soq.length()-1);
						f.setOpNr(opCounter);
						f.setSubOpNr(m);
						f.setDescription(2);
						for (int j = soqCorrect.length(); j < soq.length(); j++) {
							f.addDifferentOperation(soq.get(j));
						}
						return f;
					}
				} 
				opCounter++;
			}
		}
		return null;
	}
	
	
	/**
	 * start must not fall on a SubOperation, since each entry the loop stops at is cast to
	 * Operation. An unexecuted Operation is returned as a clone whose sub-operation queue is
	 * emptied and refilled with the recorded SubOperation entries that follow it, up to end.
	 */
	private OperationQueue getPart(int start, int end) {
		OperationQueue oq = new OperationQueue();
		for (int i = start; i <= end; i++) {
			int counter = -1;
			Object o = operations.elementAt(i);
			if (o == null) continue;
			Operation operation = (Operation) o;
			if (!operation.isExecuted()) {
				operation = (Operation) operation.clone();
				operation.getSubOperationQueue().clear();
				i++;
				for (; (i <= end) && ( (o = operations.elementAt(i)) instanceof SubOperation) ; i++) {
					operation.add((SubOperation) o);
				}
				i--;
			}
			oq.add(operation);
		}
		return oq;
	}

	public OperationQueue getInitOperationQueue() {
		int end = todoPosition;
		if (end > position) end = position;
		return getPart(0, end);
	}
	
	public OperationQueue getAllInitOperationQueue() {
		int end = todoPosition;
		if (end >= operations.size()) end = operations.size()-1;
		return getPart(0, end);
	}
	
	public OperationQueue getTodoOperationQueue() {
		int end = operations.size();
		if (end > position) end = position;
		return getPart(todoPosition + 1, end);
	}
	
	public OperationQueue getAllTodoOperationQueue() {
		return getPart(todoPosition + 1, operations.size()-1);
	}

	
	/**
	 * Unlike getPart, returns raw entries, sub-operations included, with null skipped and end
	 * capped at position.
	 */
	private Vector getSegment(int start, int end) {
		if (end > position) end = position;
		Vector oq = new Vector();
		for (int i = start; i <= end; i++) {
			int counter = -1;
			Object o = operations.elementAt(i);
			if (o == null) continue;
			oq.add(o);
		}
		return oq;
	}
	
	public Vector getInitOperations() {
		return getSegment(0, todoPosition);
	}
	
	public Vector getTodoOperations() {
		return getSegment(todoPosition + 1, operations.size());
	}
	
	/**
	 * Every entry must be an Operation. Each unexecuted one is followed by the sub-operations of
	 * its own queue, the same layout recording produces, and position ends on the last entry.
	 */
	public void addOperations(Vector v) {
		Enumeration en = v.elements();
		while (en.hasMoreElements()) {
			Operation op = (Operation) en.nextElement();
			operations.add(op);
			if (!op.isExecuted()) {
				SubOperationQueue soq = op.getSubOperationQueue();
				operations.addAll(soq.toVector());
				

			}
		}
		position = operations.size()-1;
	}

	public String toString() {
		String s = "";
		s += "#Entries: " + operations.size() + "\n"; 
		s += "Position: " + position + "\n\n";
		int counter = -1;
		Enumeration en = operations.elements(); 
		while (en.hasMoreElements()) {
			Object o = en.nextElement();
			if (o == null) {
				s+= "EMPTY\n";
			} else if (o instanceof Operation) {
				s+= ((Operation) o) + "\n";
			} 
			counter++;
			if (counter == position) s+= "----------- ACTUAL VIEW -----------\n";
			if (counter == todoPosition) s+= "------------- EXERCISE ------------\n";
		}
		return s;
	}
	
	public boolean canUndo() {
		return undoRedoInfo.canUndo();
	}
	
	/**
	 * Counts Operations at indices 0 to position, minus one; e.g. [null, A, B, s1] at position 3
	 * gives 1, and no Operation gives -1.
	 */
	public int getCurrentOperationNr() {
		int cnr = -1;
		int counter = -1;
		Enumeration en = operations.elements();
		while (en.hasMoreElements() && (counter < position)) {
			Object o = en.nextElement();
			counter++;
			if (o instanceof Operation) cnr++;
		}
		return cnr;
	}

	/**
	 * Returns -2 on an Operation; otherwise counts the SubOperation run ending at position, minus
	 * one. E.g. [null, B, s1, s2] at position 3 gives 1, and the sentinel slot gives -1.
	 */
	public int getCurrentSubOperationNr() {
		if (operations.elementAt(position) instanceof Operation) return -2;
		int size = operations.size();
		if (size > position) size = position+1;
		int cnr = -1;
		while ((size - (cnr+2) > 0) &&
				(operations.elementAt(size-(cnr+2)) instanceof SubOperation))
			cnr++;
		return cnr;
	}
	
	public Object getEntry(int offset) {
		if ((offset < 0) || (offset >= operations.size())) return null;
		return operations.elementAt(offset);
	}

	public void addEntry(Object o) {
		operations.add(o);
	}
	
	public int getOperationCount() {
		return operations.size();
	}

	/**
	 * Walks to the opnr-th Operation, zero-based; subopnr -1 returns its index, otherwise subopnr
	 * + 1 further entries must all be SubOperations, else -1. E.g. [null, A, B, s1, s2] with opnr
	 * 1 and subopnr 1 gives 4.
	 */
	public int getOffset(int opnr, int subopnr) {
		if (subopnr < -1) return -1;
		int offset = -1;
        Enumeration en = operations.elements();
        opnr++;
        Object o = null;
        while ((opnr > 0) && (en.hasMoreElements())) {
            o = en.nextElement();
			offset++;
            if (o instanceof Operation) opnr--;
        }
        if (opnr > 0) return -1;
        if (subopnr == -1) return offset;
        subopnr++; 
		while ((subopnr > 0) && (en.hasMoreElements())) {
			o = en.nextElement();
			offset++;
			if (o instanceof SubOperation) subopnr--; else return -1;
		}
		if (subopnr > 0) return -1;
		return offset;
	}

	public SubOperation getSubOperation(int opnr, int subopnr) {
		int offset = getOffset(opnr, subopnr);
		if (offset < 0 ) return null;
		return (SubOperation) getEntry(offset);
	}
		
	/**
	 * Reads the Operation's own queue, not the recorded entries that getSubOperation returns.
	 */
	public SubOperation getCorrectSubOperation(int opnr, int subopnr) {
		if (subopnr < 0) return null;
		int offset = getOffset(opnr, -1);
		if (offset < 0 ) return null;
		Operation op = (Operation) getEntry(offset);
		SubOperationQueue soq = op.getSubOperationQueue();
		if (subopnr >= soq.length()) return null;
		return soq.get(subopnr);
	
	}

	public Operation getOperation(int opnr) {
		if (opnr < 0) return null;
		int offset = getOffset(opnr, -1);
		if (offset < 0 ) return null;
		return (Operation) getEntry(offset);
	}
	
}
