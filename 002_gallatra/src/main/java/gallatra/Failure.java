/*
 * Holds the details of one failure: its recorder offsets, the operation and sub-operation it
 * belongs to, its kind, and the sub-operations involved. Setters fill it in. getDescriptionString
 * turns it into a multi-line report, and containsOffset tells whether a recorder offset falls
 * within the failure's offset range.
 */
package gallatra;

import java.util.Enumeration;
import java.util.Vector;

import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;

public class Failure
{
	public final static int NO_DESCRIPTION = -1;

	public final static int DIFFERENT = 0;

	public final static int MISSING_SUBOP = 1;

	public final static int ADDITIONAL_FALSE_SUBOP = 2;

	/**
	 * Sub-operations listed in the report for the missing and additional-false kinds.
	 */
	private Vector differentOps;

	private Operation superOp = null;

	private SimpleOperation correctOp, currentOp;

	/**
	 * Offsets and numbers are zero-based and -1 means unset, except recorderMaxOffset, which
	 * starts at 0 because the constructor does not set it.
	 */
	private int recorderOffset, recorderMaxOffset, opNr, subOpNr, description;


	public Failure()
	{
		differentOps = new Vector();

		correctOp = currentOp = null;
		recorderOffset = -1;
		opNr = subOpNr = description = -1;
	}

	public void setSuperOp(Operation op)
	{
		superOp = op;
	}

	public void setCorrectOp(SimpleOperation so)
	{
		correctOp = so;
	}

	public void setCurrentOp(SimpleOperation so)
	{
		currentOp = so;
	}

	public void setOffset(int p)
	{
		recorderOffset = p;
	}

	public int getOffset()
	{
		return recorderOffset;
	}

	public void setMaxOffset(int p)
	{
		recorderMaxOffset = p;
	}

	public int getMaxOffset()
	{
		return recorderMaxOffset;
	}

	public void setOpNr(int n)
	{
		opNr = n;
	}

	public int getOpNr()
	{
		return opNr;
	}

	public void setSubOpNr(int n)
	{
		subOpNr = n;
	}

	public int getSubOpNr()
	{
		return subOpNr;
	}

	public void setDescription(int d)
	{
		description = d;
	}

	public int getDescription()
	{
		return description;
	}

	public void addDifferentOperation(SimpleOperation so)
	{
		differentOps.add(so);
	}

	public String getDescriptionString()
	{
		// Numbering of the listed sub-operations continues from the failing one. With subOpNr 2
		// the first line reads "    ->  3. ", and numbers below 10 get a leading space so the
		// columns line up.
		String diffOpStr = "";
		if (differentOps != null && differentOps.size() > 0)
		{
			int counter = subOpNr + 1;
			Enumeration en = differentOps.elements();
			while (en.hasMoreElements())
			{
				diffOpStr = new StringBuffer(diffOpStr).append("    -> ").append(
						counter < 10 ? " " : "").append(counter).append(". ").append(
						en.nextElement()).append("\n").toString();
				counter++;
			}
		}

		String msg = "Failure-Description:\n\n";
		msg = new StringBuffer(msg).append("Recorder-Position: ").append(recorderOffset).append(
				"    (internal)\n").toString();
		msg = new StringBuffer(msg).append("Recorder-Max-Pos.: ").append(recorderMaxOffset).append(
				"    (internal)\n").toString();
		// Operation and sub-operation numbers are shown one-based, so opNr 0 prints as 1.
		msg = new StringBuffer(msg).append("Operation-Nr.:     ").append(opNr + 1).append("    [")
				.append(superOp).append("]\n").toString();
		msg = new StringBuffer(msg).append("SubOperation-Nr.:  ").append(subOpNr + 1).append("\n")
				.toString();
		msg = new StringBuffer(msg).append("Type:              ").toString();
		// Only DIFFERENT uses correctOp and currentOp, while the other two kinds print the list
		// built above; any other description leaves the Type line empty.
		if (description == DIFFERENT)
		{
			msg = new StringBuffer(msg).append("DIFFERENT SUBOPERATIONS\n").toString();
			msg = new StringBuffer(msg).append("Description:\n")
					.append(
							"    The following SubOperations differ from each other:\n    -> Correct: ")
					.append(correctOp).append("\n").append("    -> Present: ").append(currentOp)
					.append("\n").toString();
		}
		else if (description == Failure.MISSING_SUBOP)
		{
			msg = new StringBuffer(msg).append("MISSING SUBOPERATION(S)\n").toString();
			msg = new StringBuffer(msg).append("Description:\n    ").append(
					"Correct but missing following SubOperation(s):\n").append(diffOpStr).toString();
		}
		else if (description == Failure.ADDITIONAL_FALSE_SUBOP)
		{
			msg = new StringBuffer(msg).append("ADDTIONAL FALSE SUBOPERATIONS\n").toString();
			msg = new StringBuffer(msg).append("Description:\n    ").append(
					"Correct but following additional false SubOperations:\n").append(diffOpStr)
					.toString();
		}

		return msg;
	}

	/**
	 * Both ends are inclusive: with offset 3 and max offset 5, offsets 3 to 5 return true.
	 */
	public boolean containsOffset(int p)
	{
		if (p >= recorderOffset && p <= recorderMaxOffset)
			return true;
		return false;
	}

}
