package gallatra.feedback.types;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import gallatra.Exercise;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.KBFormulaEvaluator;

/**
 * Feedback mode that checks every step and undoes wrong SubOperations at once. The special button
 * cycles through specialGetNext, specialFinishOp, specialFinishEx and specialPerform; the states
 * are compared with ==, so specialState must only ever hold one of these constants.
 */
public class ImmediateFeedbackAndErrorCorrection extends SimpleFeedback {
	
	private final static int type = 0;
	private Vector tries_vector;
	
	private final static String specialGetNext       = "Get next ...";
	private final static String specialFinishOp      = "Finish Operation ...";
	private final static String specialFinishEx      = "Finish exercise ...";
	private final static String specialPerform       = "Perform correct Operation...";
	
	public ImmediateFeedbackAndErrorCorrection(FeedbackExercise exercise)
	{
		super(exercise);
		specialState    = specialGetNext;
		tries_vector    = new Vector();
		// No upper bound on feedback here, so the base class never cuts the messages off.
		feedbackBound   = Integer.MAX_VALUE;
	}
	
	/**
	 * After a jump onto a SubOperation the student has to finish that Operation from there. The KB
	 * is asked right away, and an incorrect position is rolled back with the same noBackEvent and
	 * noKBCall pair that forwardEvent uses.
	 */
	protected void jumpEvent(int delta)
	{
		super.jumpEvent(delta);
		updateBackForwardButtons();
		String msg = "";
		if (counter >=0 )
		{
			OperationRecorder or = exercise.getOperationRecorder();
			SimpleOperation so = (SimpleOperation) or.getCurrentOperation();
			msg = SimpleFeedback.feedbackGenerator.genMessage(
					"information.gif", 
					"<b>Jump</b> to " + so.out() );
			
			//Nun muss man ein wenig bescheissen, dass der Student den Vorgang bis zum Ende abarbeiten muss
			if (so instanceof SubOperation)
			{
				msg = makeNextLink(msg);
				displayMessage("FEEDBACK",msg);

				setSpecialButtonText(specialFinishOp);
				specialState = specialFinishOp;

				updateBackForwardButtons();

				FeedbackObject fo = callKB();
				
				// 2 = incorrect
				if ( fo.getCorrectness() == FeedbackObject.INCORRECT )
				{
					noBackEvent = true;
					addToTriesVector();	//can't always add it in this vector, so just do it
					noKBCall = true;	//call KB this time, so do not call it on backEvent
					exercise.back();
				}
			}
			else if (so instanceof Operation)
			{

				displayMessage("FEEDBACK",msg);
				setSpecialButtonText(specialFinishOp);
				specialState = specialGetNext;
				// Both are stepped back by one because doInteractiveEvent steps them forward
				// again. The perform message is then printed only once.
				todoPosition--;
				counter--;
				doInteractiveEvent();	//do this, to ensure that every perform message will be only printed once
			}
			
			exercise.setInteractiveMode(Exercise.SUBOPERATION);
			
		}
		else
		{
			msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Jump</b> to beginning");
			displayMessage("FEEDBACK",msg);
			setSpecialButtonText(specialGetNext);
			specialState = specialGetNext;
			exercise.setInteractiveMode(Exercise.NOPOPUP);
		}
		
		updateTaskMessage();
		
		
	}
	
	
	protected void specialPressed()
	{
		String msg = null;
		if (specialState == specialGetNext)
		{
			if (todoPosition >= 0)
			{
				//Diese Methode steht auch im InteractiveEvent, aber woanders
				//um auf jeden Fall auf den kompletten Beispielbaum zugreifen zu koennen.
				//Nun wird sie bereits in diesem Button genutzt, um Fehler noch eindeutiger
				//melden zu koennen.
				//Wird benoetigt, um die Fehlermeldungen genauer definieren zu koennen
				checkForFailure();
			}
			// Commit a clone with execution switched off, so the queue entry is left untouched and
			// the student carries out the SubOperations by hand.
			Operation op = (Operation) todoOperationQueue.get(todoPosition+1).clone();
			op.setExecution(false);
			msg = SimpleFeedback.feedbackGenerator.genMessage("explanation.gif", "Perform the SubOperations for:");
			msg += "<ul><li><b>" + op.out() + "</b></li></ul>";
			msg += "by pressing the right mouse button in the drawing-area, and selecting the correct suboperation." + "<br><br>";
			msg += "When you have finished all suboperations, please click the <b><i>" + specialFinishOp + "</i></b> button.";
			displayMessage("FEEDBACK",msg);
			
			exercise.getTreeOperationView().markCorrectness(true,true);
			
			setSpecialButtonText(specialFinishOp);
			exercise.setInteractiveMode(Exercise.SUBOPERATION);
			exercise.getTreeOperationView().enableJumping();
			exercise.commit(op);
			return;
		}
		else if (specialState == specialFinishEx)
		{
			finishedExercise();
			return;
		}
		else if (specialState == specialPerform)
		{
			setBackEnabled(true);
			setForwardEnabled(true);
			exercise.setInteractiveMode(Exercise.SUBOPERATION);
			// Clearing here gives the student a fresh set of three tries for the next step.
			tries_vector.removeAllElements();
			// An Operation as the correct step is handled by re-entering through the
			// specialGetNext path. Only a SubOperation is committed directly.
			if (nextCorrect instanceof Operation)
			{
				specialState = specialGetNext;
				specialPressed();
				return;
			}
			
			exercise.commit(nextCorrect);
			nextCorrect = null;
			setSpecialButtonText(specialFinishOp);
			specialState = specialFinishOp;
			exercise.getTreeOperationView().enableJumping();
			return;
		}
		
		
		finishSwitch();
		
		
	}
	
	protected void demandPressed()
	{
		//nun soll kein demandEvent aufgerufen werden!!!
	}
	
	protected void forwardPressed()
	{
		exercise.forward();
	}
	
	/**
	 * In the specialGetNext and specialFinishEx states, Back does not undo anything. It only
	 * reopens specialFinishOp so the current Operation can be worked on again.
	 */
	protected void backPressed()
	{
		OperationRecorder or = exercise.getOperationRecorder();
		Object o = or.getCurrentOperation();
		
		if (specialState == specialGetNext || specialState == specialFinishEx)
		{
			setSpecialButtonText(specialFinishOp);
			specialState = specialFinishOp;
			exercise.setInteractiveMode(Exercise.SUBOPERATION);
			String msg = SimpleFeedback.feedbackGenerator.genMessage(
					"information.gif", 
					"<b>Back</b> " + specialFinishOp );
			msg = makeNextLink(msg);
			displayMessage("FEEDBACK",msg);
		}
		else
		{
			exercise.back();
		}

	}
	
	
	/**
	 * Set when the next backEvent comes from an automatic undo of an incorrect step, not from the
	 * student.
	 */
	private boolean noBackEvent;
	/*
	 * wird benutzt, da bei einem back ein fehler geschieht, wenn
	 * eine Suboperation in die falsche Richtung gegangen wurde.
	 * Aber nur, wenn doForwardEvent zuvor eine Fehler entdeckt hatte
	 */
	private boolean noKBCall;
	/*
	 * zusaetzlich muss beachtet werden, dass nach einem noBackEvent in der naechsten
	 * callKB()-Phase alles korrekt ist, und folglich der doBackEvent darauf reagieren muss.
	 * Dies ist der Fall, da ein Kommando wieder zurückgespult wurde
	 * Folglich darf nur beim ersten backEvent callKB nicht ausgefuehrt werden, 
	 * nach einem noBackEvent, also wenn noKBCall nicht gesetzt ist
	 */

	
	
	protected void forwardEvent()
	{
		//Anpassen des Counters
		counter++;
		super.forwardEvent();
		updateBackForwardButtons();
		
		FeedbackObject fo = callKB();
		
		OperationRecorder or = exercise.getOperationRecorder();
		Object o = or.getCurrentOperation();
		
		if (o instanceof Operation)
		{
			todoPosition++;
			String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
			"<b>Forward</b> " + ((Operation)o).out() );
			msg = makeNextLink(msg);
			displayMessage("FEEDBACK",msg);
		}
		else if(o instanceof SubOperation)				
		{
			//Nachrichten ausbauen!
			exercise.getTreeOperationView().markCorrectness(false,false);
			// 1 = correct, 2 = incorrect
			switch( fo.getCorrectness() )
			{
				case 1:
				{
					String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
					"<b>Forward</b> " + ((SubOperation)o).out() );
					msg = makeNextLink(msg);
					displayMessage("FEEDBACK",msg);
					break;
				}
				case 2:
				{
					noBackEvent = true;
					setForwardEnabled(false);
					if (o instanceof Operation)
					{
						todoPosition--;
					}
					String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
					"<b>Forward</b> " + ((SubOperation)o).out(), null,
					"Because this Operation was incorrect, it was undoed." );
					//Nun Nachricht fuer den naechsten Befehl
					
					OperationRecorder or2 = exercise.getOperationRecorder();
					// The entry one step before the current offset is the last valid step. Its
					// hint is attached to the message shown after the undo.
					Object prevop = or2.getEntry(
					or2.getOffset(
						or2.getCurrentOperationNr(),
						or2.getCurrentSubOperationNr() )
						-1
					);
					msg = makeNextLink(msg, prevop);
					displayMessage("FEEDBACK",msg);
					exercise.back();
					break;
				}
				default:
				{
					displayMessage("FEEDBACK","Internal Error (redoEvent())");
				}
			}
		}
	}	
	
	/**
	 * An undo triggered by noBackEvent stops when the KB reports correct again or an Operation is
	 * reached. Otherwise it calls back() once more, so several incorrect steps are unwound one
	 * after another.
	 */
	protected void backEvent()
	{

		counter--;
		if (noBackEvent)
		{
			//thats a backEvent caused by an incorrect Suboperation
			FeedbackObject temp = currentFeedbackObject;
			FeedbackObject fo = callKB();
			
			// 1 = correct
			if (fo.getCorrectness() == FeedbackObject.CORRECT)
			{
				currentFeedbackObject = temp;
				if (! noKBCall )
				{
					callKB();
				}
				else
				{
					//Somit wurde eine falsche Supperation wieder rueckgaengig gemacht
					//und nun koennen alle Nachfolgenden wieder dasselbe machen.
					noKBCall = false;
				}
				noBackEvent = false;
				return;
			}
			else
			{
				OperationRecorder or = exercise.getOperationRecorder();
				Object o = or.getCurrentOperation();
				if (o instanceof Operation) 
				{
					//noBackEvent darf nur dann ausgeschaltet werden, wenn auch wirklich eine Op angewählt wurde
					//Aber da dort natuerl. schon das Back-Event gefeuert wurde, darf callKB nicht ausgeführt werden
					currentFeedbackObject = temp;
					noKBCall = false;
					noBackEvent = false;
					return;
				}
				else
				{
					//Somit muss noch ein Back-Event abgearbeitet werden,
					//der kommt nun
					noBackEvent = true;
					noKBCall = true;
					exercise.back();
					return;
				}
			}
			
		}
		super.backEvent();

		updateBackForwardButtons();
			
		callKB();

		// After going back, the step just undone is the next operation, and the message refers to
		// it.
		Object o = exercise.getOperationRecorder().getNextOperation();
		
		//Fehler gibt es nun nicht mehr, da nun ein falscher Op/SubOp zurückgesetzt
		//wurde. Folglich braucht auch keine Fehlerzaehler erhöht zu werden.
	
		if (o instanceof Operation)
		{
			todoPosition--;
			String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
			"<b>Back</b> " + ((Operation)o).out()  );
			msg = makeNextLink(msg);
			displayMessage("FEEDBACK",msg);
		}
		else if (o instanceof SubOperation)
		{
			String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
			"<b>Forward</b> " + ((SubOperation)o).out() );
			msg = makeNextLink(msg);
			displayMessage("FEEDBACK",msg);
		}

	}
	
	
	protected void interactiveEvent()
	{
		OperationRecorder or = exercise.getOperationRecorder();
		SimpleOperation so = (SimpleOperation) or.getCurrentOperation();
		if (so instanceof Operation)
		{
			if (specialState != specialGetNext)
			{
				String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Execute</b> " + so.out() );
				displayMessage("FEEDBACK",msg);
			}
			else
			{
				//the right message has fired already
			}
			todoPosition++;
			updateTaskMessage();
			specialState = specialFinishOp;
			return;
		}
		else	//Bei einer Suboperation
		{
	        //muss hier nochmal nachschauen, ob ich nicht schon jetzt was tun kann, bzw ob eine Meldung erforderlich ist	
	        exercise.getTreeOperationView().markCorrectness(false,false);
	        
			updateBackForwardButtons();
			FeedbackObject fo = callKB();
			//Eigentlich kann hier nur eine Fehlermeldung kommen, da Lob schon beim Zurückgehen kommt,
			//und eine Wiederholungsmeldung nicht noetig ist

			String msg = fo.getNextMessage();
			displayMessage("FEEDBACK",msg);
			// 2 = incorrect
			if (fo.getCorrectness() == FeedbackObject.INCORRECT)
			{
				noBackEvent = true;
				noKBCall = true;
				// checkMaxTries runs only for a new wrong attempt. A repeated attempt has already
				// shown its own message.
				if (!addToTriesVector())
				{
					checkMaxTries();
				}
				//damit kann man noch keine falsche SubOperation ausfuehren, da Gallatra dann den Fehler bringt
				//dass man ungueltig auf ein anderes Blatt geht
				exercise.stopPlaying();
				// The undo happens only once configurated is set. Either way, playback is stopped
				// first.
				if (configurated)
				{
					exercise.back();
				}
			}
			
			// checkForFailure may replace currentFeedbackObject, so it is put back afterwards.
			FeedbackObject temp = currentFeedbackObject;
			//folgende Methode wird benötigt, um auch Fehlerausgab einer alten Operation private
			//zu machen. Das hat aber noch einen kleinen Bug, wenn jemand alles durchgeht, und messages
			//sammelt.
			if (differentOperation)
			{
				cutFirstFailureFeedbackObjects();
				checkForFailure();
			}
			currentFeedbackObject = temp;
		}
		
	}
	
	/**
	 * If the recorder still reports a failure for the current Operation, the KB is asked in
	 * finish-operation state and the exercise stays in this step. If not, the button moves on to
	 * the next Operation, or to finishing the exercise after the last one.
	 */
	private void finishSwitch()
	{
		/*
		 * sollte optimiert werden
		 * 
		 */
		OperationRecorder or = exercise.getOperationRecorder();
		Failure f = or.getLimitedFailure(
			or.getOffset(
				or.getCurrentOperationNr(),
				-1 
			)
		);
		
		if (f != null)
		{
			//Man muss also einen gegebenen Fehler verbessern.
        	KBFormulaEvaluator kbfe = SimpleFeedback.feedbackGenerator.getKBFormulaEvaluator();
        	// This flag is switched on only for this single KB call. It must be reset afterwards,
        	// or later checks would also be treated as a finish request.
        	kbfe.setFinishOperationState(true);
        	FeedbackObject fo = callKB();
        	kbfe.setFinishOperationState(false);
        	displayMessage("FEEDBACK",fo.getNextMessage());
			
			evaluator.log(currentFeedbackObject);
			return;
		}

		exercise.setInteractiveMode(Exercise.NOPOPUP);
		
		//Muss genau nun eine Meldung generiert werden, dass alles richtig ist

		if (todoPosition == todoOperationQueue.length()-1)
		{
			String msg = SimpleFeedback.feedbackGenerator.genMessage(
				"correct_v.gif",
				"<b>Well done.</b>",
				null,
				"You have performed all SubOperations correctly. Press <b><i>"+specialFinishEx+"</i></b> to complete the exercise."
			);
			displayMessage("FEEDBACK",msg);
			
			setSpecialButtonText(specialFinishEx);
			specialState = specialFinishEx;
		}
		else
		{
			String msg = SimpleFeedback.feedbackGenerator.genMessage(
				"correct_v.gif",
				"<b>Well done.</b>",
				null,
				"You have performed all SubOperations correctly. Press <b><i>"+specialGetNext+"</i></b> to process the next Operation."
			);
			displayMessage("FEEDBACK",msg);
			
			setSpecialButtonText(specialGetNext);
			specialState = specialGetNext;
		}
		
	}
	
	protected void finishedLoading()
	{
		super.finishedLoading();
		String msg = genOpToPerformMessage();
		msg += getFeedbackDescription();
		msg += "<br>";
		msg += "To perform the first operation, please click the <b><i>'Get next ...'</i></b> button below.";
		displayMessage("TASK",msg);
		
		setSpecialButtonText("Get next ...");
		setSpecialEnabled(true);
	}
	
	protected String getFeedbackDescription()
	{
		return "You will get an immediate feedback after every operation, and errors are automatically undoed.";
	}
	
	protected void linkClicked(String href)
	{
		super.linkClicked(href);
	}

	private SimpleOperation nextCorrect;
	private int triesVectorPosition;
	/**
	 * Returns true when this exact wrong step was already tried at the current counter. The list
	 * is cleared whenever counter moves, so tries count only at one position.
	 */
	private boolean addToTriesVector()
	{
		if (triesVectorPosition != counter)
		{
			tries_vector.removeAllElements();
		}
		triesVectorPosition = counter;
		
		Object actop = exercise.getOperationRecorder().getCurrentOperation();
		SimpleOperation so = (SimpleOperation) actop;
		if (tries_vector.contains(so)) 
		{
			String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif","This Operation (" + so.out() + ") you already tried, and it was incorrect!");
			msg = makeNextLink(msg);
			displayMessage("FEEDBACK",msg);
			return true;
		}
		tries_vector.add(so);
		
		evaluator.log(currentFeedbackObject);
		//Ziel --> mal als eigene Methode auslegen
		return false;
	}

	/**
	 * At three or more different wrong tries, the correct step is revealed and back, forward and
	 * jumping are locked until specialPerform is pressed. Description 0 or 1 picks the correct
	 * SubOperation, 2 picks the next Operation from the queue.
	 */
	private boolean checkMaxTries()
	{
		if (tries_vector.size() < MAX_TRIES)
		{
			return false;
		}
		exercise.getTreeOperationView().disableJumping();
		/*
		 * dient zur Auswahl, was zum zur korrekten Operation geschehen muss
		 */
		OperationRecorder or = exercise.getOperationRecorder();
		Failure f = or.getLimitedFailure(
			or.getOffset(
				or.getCurrentOperationNr(),
				-1 //da immer Ops durchgehen
			)
		);

		// 0 and 1 call for the correct SubOperation, 2 for the next Operation
		switch( f.getDescription() )
		{
			case 0:
			case 1:
			{
				Object actop = or.getCorrectSubOperation(or.getCurrentOperationNr(), or.getCurrentSubOperationNr());
				SubOperation subop = (SubOperation) actop;
				nextCorrect = subop;
				break;
			}
			case 2:
			{
				Operation op = (Operation) todoOperationQueue.get(todoPosition+1).clone();
				op.setExecution(false);
				
				nextCorrect = op;
				break;
			}
			// Any other description leaves nextCorrect unchanged, and it may still be null when
			// out() is called below.
			default:
				break;
		}
		setSpecialButtonText(specialPerform);
		specialState = specialPerform;
		
		setBackEnabled(false);
		setForwardEnabled(false);
		
		//Setzt den tutor Modus, denn nach einem doInteractiveEvent kommt ein 
		//Rausspringen
		exercise.setInteractiveMode(Exercise.NOPOPUP);
		
		
		String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
				"You have tried this operation for different 3 times,and it was allways incorrect.", "lamp.gif",			
						"The correct Operation is<br>" +
						"<i>" + nextCorrect.out() + "</i>" + 
						"<br><br>" +
						"Press <b><i>" + specialPerform +"</i></b> to perform this correct operation." 
		);
		msg = makeNextLink(msg);
		displayMessage("FEEDBACK",msg);
		return true;
	}
	
	// ----------------------------------
	// Einbinden in den Persistenz-Bereich
	// ----------------------------------

	/**
	 * übergibt den Typ des Feedback-Objektes
	 */
	public int getFeedbackTypeID()
	{
		return type;
	}
	
	/**
	 * fordert das Ojekt auf, sich in eine HashMap zu konvertieren. Diese HashMap wird gespeichert.
	 * die Repräsentation ist evaluatorspezifisch
	 * @return the current Object encoded as a HashMap-Object
	 */
	public HashMap save()
	{
		HashMap hm = super.save();
		
		Vector v = new Vector();
		Enumeration en = tries_vector.elements();
		while (en.hasMoreElements())
		{
			SimpleOperation so = (SimpleOperation) en.nextElement();
			if (so instanceof Operation)
			{
				v.add("OPERATION " + so.save());
			}
			else if (so instanceof SubOperation)
			{
				v.add("SUBOPERATION " + so.save());
			}
		}
		
		hm.put("tries_vector", v);
		if (nextCorrect == null)
		{
			hm.put("nextCorrect", "NULL");
		}
		else if (nextCorrect instanceof Operation)
		{
			hm.put("nextCorrect", "OPERATION " + nextCorrect.save() );
		}
		else if (nextCorrect instanceof SubOperation)
		{
			hm.put("nextCorrect", "SUBOPERATION " + nextCorrect.save() );
		}
		
		return hm;
	}
	
	/**
	 * fordert das Objekt auf, seinen Wert anhand der übergebenen HashMap zu ändern.
	 * @param hm existierende hashmap
	 */
	public void load(HashMap hm)
	{
		super.load(hm);
		
		Vector v = (Vector) hm.get("tries_vector");
		tries_vector.removeAllElements();
		Enumeration en = v.elements();
		while (en.hasMoreElements())
		{
			String s = (String) en.nextElement();
			if (s.startsWith("OPERATION "))
			{
				Operation op = new Operation();
				// 10 is the length of "OPERATION ", and 13 is the length of "SUBOPERATION ".
				op.load(s.substring(10));
				tries_vector.add(op);
			}
			else if (s.startsWith("SUBOPERATION "))
			{
				SubOperation subop = new SubOperation();
				subop.load(s.substring(13));
				tries_vector.add(subop);
			}
		}
		
		String s = (String) hm.get("nextCorrect");
		if (s.equals("NULL"))
		{
			nextCorrect = null;
		}
		else if (s.startsWith("OPERATION "))
		{
			nextCorrect = new Operation();
			nextCorrect.load(s.substring(10));
		}
		else if (s.startsWith("SUBOPERATION"))
		{
			nextCorrect = new SubOperation();
			nextCorrect.load(s.substring(13));	
		}
		
		
		// With three or more saved tries, the last one is taken off the list and committed again.
		// That replays the attempt that led to the saved state.
		if (tries_vector.size() >= MAX_TRIES)
		{
			int lastIndex = tries_vector.size()-1;
			SimpleOperation so = (SimpleOperation) tries_vector.elementAt(lastIndex);
			tries_vector.removeElementAt(lastIndex);
			exercise.commit(so);
		}
		
	}
	
}
