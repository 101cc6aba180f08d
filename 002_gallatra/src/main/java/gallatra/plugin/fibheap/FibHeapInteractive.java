/*
 * Turns mouse popups on the drawing panel into heap operations and sub-operations for the
 * exercise. processMouse finds the node under the pointer, highlights it and shows one of six
 * popup menus, chosen by the interactive mode and by whether the pointer is on a node. A menu
 * choice comes back to actionPerformed as a command string, optionally followed by a number. That
 * method checks the choice against the key array and either commits an error text or builds an
 * Operation or SubOperation and passes it to commitInteractive. currentNode carries the key under
 * the pointer from the popup to the menu action, and fheap and node are fetched again from the
 * exercise at every event.
 */
package gallatra.plugin.fibheap;

import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import alrolia.CompPanel;
import alrolia.DPair;

import gallatra.Exercise;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

public class FibHeapInteractive implements MouseListener, ActionListener
{


  private Exercise exercise;

  protected CompPanel compPanel = Exercise.compPanel;

  private Panel panel;

  protected FibHeapExt fheap;
  /**
   * Same array as fheap.getAllNodes(): the index is the key, and null means the key is free.
   */
  private FibNode[] node;


  private HeapOpMenu popupOnNode, popupOffNode;

  private HeapSubOpMenu popupSubOnNode, popupSubOffNode;

  private PopupMenu popupAllOnNode, popupAllOffNode;


  private String opName;

  /**
   * Key of the node under the pointer at the last popup, or 0 when the popup opened off any node;
   * onNode sets it.
   */
  private int currentNode;

  /**
   * Key of the node currently highlighted, 0 for none; it is cleared before each menu action is
   * handled.
   */
  private int highlight;




  /**
   * Builds an on-node and an off-node menu for each of the three interactive modes, gives each one
   * this object, and adds all six to the draw panel.
   */
  public FibHeapInteractive(Exercise exercise) {
    this.exercise = exercise;
    
    fheap = (FibHeapExt) exercise.getDSObject();
    node = fheap.getAllNodes();

    panel = compPanel.getDrawPanel();

    popupOnNode = new HeapOpMenu(true, this);
    popupOffNode = new HeapOpMenu(false, this);

    panel.add(popupOnNode);
    panel.add(popupOffNode);

    popupSubOnNode = new HeapSubOpMenu(true, this);
    popupSubOffNode = new HeapSubOpMenu(false, this);

    panel.add(popupSubOnNode);
    panel.add(popupSubOffNode);

    popupAllOnNode = new HeapAllOpMenu(true, this);
    popupAllOffNode = new HeapAllOpMenu(false, this);     

    panel.add(popupAllOnNode);
    panel.add(popupAllOffNode);

    highlight = 0;

  }

  // true if some key below nodeKey is still free
  private boolean decreasable(int nodeKey) {			
    boolean d = false;
    // Starts at 1, so key 0 never counts as free; for example, decreasable(3) is true only if key
    // 1 or key 2 is empty.
    for(int i = 1; i < nodeKey; i++) {
      if(node[i] == null) d = true;
    }
    return d;
  }

  

  public void mouseClicked(MouseEvent e) { }

  /**
   * Both press and release are passed on, because which of the two AWT reports as the popup
   * trigger depends on the platform.
   */
  public void mousePressed(MouseEvent e) {
    processMouse(e);
  }


  public void mouseReleased(MouseEvent e) {
    processMouse(e);
  }

  public void processMouse(MouseEvent e) {
    if (!exercise.actionsAllowed())
      return;

    if(exercise.getInteractiveMode() == Exercise.NOPOPUP)
      return;

    if (!e.isPopupTrigger())
      return;
    
    fheap = (FibHeapExt) exercise.getDSObject();
    node = fheap.getAllNodes();

    // onNode also stores the hit key in currentNode, and that key is what actionPerformed uses
    // later.
    int onNodeNr = onNode(e);
    
		if (onNodeNr > 0) {
			// The earlier highlight is switched off only when it belongs to a different node, so
			// the new node always ends up as the only one lit.
			if (highlight != currentNode) {
				if (node[highlight] != null)
					node[highlight].setHighlight(false);
				else if (highlight != 0)
					System.out.println("ERROR!!! node[" + highlight + "] = null!!");
			}
			node[currentNode].setHighlight(true);
			highlight = currentNode;
		}

  
    int mode = exercise.getInteractiveMode();
    
    if(onNodeNr > 0) {
      if(mode == Exercise.OPERATION)
				popupOnNode.show(panel,e.getX(),e.getY());
      else if(mode == Exercise.SUBOPERATION)
				popupSubOnNode.show(panel,e.getX(),e.getY());
      else if(mode == Exercise.BOTHOPERATION)
				popupAllOnNode.show(panel,e.getX(),e.getY());
    }
    else {
      if(mode == Exercise.OPERATION)
				popupOffNode.show(panel,e.getX(),e.getY());
      else if(mode == Exercise.SUBOPERATION)
				popupSubOffNode.show(panel,e.getX(),e.getY());
      else if(mode == Exercise.BOTHOPERATION)	
				popupAllOffNode.show(panel,e.getX(),e.getY());
    }
  }
  
  
  public void mouseEntered(MouseEvent e) { }
  
  
  public void mouseExited(MouseEvent e) { }
  
  /**
   * Converts the pixel position to relative coordinates, then tests the nodes in key order; the
   * first hit wins, and 0 is returned when nothing is hit.
   */
  private int onNode(MouseEvent e) {
		
    double x = compPanel.getDrawAttr().getRelPosX(e.getX());
    double y = compPanel.getDrawAttr().getRelPosY(e.getY());
    

    int key = 0;
    
    for(int i = 0; i < node.length; i++)
      {
				if(node[i] != null) {  
					
					DPair pos =
						node[i].getAbsPos(fheap.getMainCompObj());
					
					if(inNode(pos, x, y)) {
						key = node[i].getKey();
						break;
					}
				}
      }
    
    currentNode = key;
    return key;
  }

  private boolean inNode(DPair pos, double x, double y) {

		// The hit area is a square of half-width 0.02 in relative coordinates: a node at (0.50,
		// 0.30) is hit by a click at (0.515, 0.29).
		if((Math.abs((pos.get(0)) - x) < 0.02) && 
					(Math.abs((pos.get(1)) - y) < 0.02))
			return true;

    return false;
  }




  public void actionPerformed(ActionEvent e) {
    if(e == null) return;

    fheap = (FibHeapExt) exercise.getDSObject();
    node = fheap.getAllNodes();

    if(highlight != 0 && node[highlight] != null)
      node[highlight].setHighlight(false);


    String op = e.getActionCommand();

    // "Insert 42" gives command "Insert" and opnum 42; a command without a number keeps opnum 0
    // and is handled in the second branch.
    int opnum = 0;
    StringTokenizer st = new StringTokenizer(op);
    String command = st.nextToken();
    if(st.hasMoreTokens()) {
      String number = st.nextToken();
      opnum = new Integer(number.trim()).intValue();
    }

    if (opnum > 0) {
      if(command.equals("Insert")) {
	int k = opnum;
	// Keys 1 to 99 are accepted, which keeps the index inside the 100-slot array and leaves 0 to
	// mean "no node".
	if(k>0 && k<100) {
	  if(node[k] != null) {
	    exercise.commit("INSERT",
			    "Key already exists");
	  }
	  else {
	    Operation operation =
	      new Operation("INSERT", k, Integer.MIN_VALUE,
			    Integer.MIN_VALUE);
	    exercise.commitInteractive(operation);
	  }
	}
	else {
	  exercise.commit("INSERT", "Key out of range");
	}
      }
      else if(command.equals("DecreaseKeyNode")) {
				// from is the node under the pointer and to is the number the user entered; both
				// must lie in 1..99, from must exist and to must be free.
				int from = currentNode;
				int to = opnum;	
				if(from>0 && from<100) {
					if(to>0 && to<100) {
						if(node[from] == null) {
							exercise.commit("DECREASE_KEY",
												"from-Node not exists");
						}
						else if(node[to] != null) {
							exercise.commit("DECREASE_KEY",
												"to-Node already exists");
						}
						else {
							// currentNode and highlight are moved to the new key before
							// committing, so that later actions find the node under its new key.
							if(currentNode == from) currentNode = to;
							if(highlight == from) highlight = to;
							
							Operation operation =
								new Operation("DECREASE_KEY", from, to,
											  Integer.MIN_VALUE);
							exercise.commitInteractive(operation);
						}
					}
					else {
						exercise.commit("DECREASE_KEY", "to out of range");
					}
				}
				else {
					exercise.commit("DECREASE_KEY", "from out of range");
				}
			}
      else if(command.equals("SetKey")) {  
				int k = opnum;
				if(k>0 && k<100) {
					if(node[k] != null) {
						exercise.commit("SETKEY",
											"to-Node already exists");
					}
					else {
						// Only the target key is checked here; setKeyOp later moves the node under
						// the pointer to slot k.
						SubOperation subOperation = 
							new SubOperation("SETKEY", currentNode, k);
						exercise.commitInteractive(subOperation);
					}
				}
				else {
					exercise.commit("SETKEY", "key out of range");
				}
			}
      else if(command.equals("Link")) {
				int from = currentNode;
				int to = opnum;	
				
				// A number of 100 or more is rejected before it can index past the array.
				if(to >= 100) {
					exercise.commit("LINK", "to out of range");
				}
				else if(node[from] == null) {
					exercise.commit("LINK", "from == null");
				}
				else if(node[to] == null) {
					exercise.commit("LINK", "to == null");
				}
				else if(!node[from].isRoot()) {
					exercise.commit("LINK", "link not possible");
				}
				else if(!node[to].isRoot()) {
					exercise.commit("LINK", "link not possible");
				}
				else {
					SubOperation subOperation = new SubOperation("LINK", from, to);
					exercise.commitInteractive(subOperation);
				}
      }
      else if(command.equals("NewFHeapMeld")) {
				if(opnum>0 && opnum<100) {
					if(node[opnum] != null) {
						exercise.commit("NEWFHEAPMELD",
											"key already exists");
					}
					else {
						SubOperation subOperation = 
							new SubOperation("NEWFHEAPMELD", opnum);
						exercise.commitInteractive(subOperation);
					}
				}
				else {
					exercise.commit("NEWFHEAPMELD", "key out of range");
				}
      }
    }
    else {
      if(command.equals("RandomInsert")) {
	// Keys 1 to 99 give 99 slots, so the retry loop below is entered only while one is free;
	// (int)(Math.random()*99)+1 yields 1 to 99.
	if(fheap.getHeapSize() < 99) {
	  int rnd;
	  do {
	    rnd = (int) (Math.random() * 99) + 1;
	  } while(node[rnd] != null);
	  
	  Operation operation = 
	    new Operation("INSERT", rnd, Integer.MIN_VALUE, Integer.MIN_VALUE);
	  exercise.commitInteractive(operation);
	}
      }
      else if(command.equals("RandomDecreaseKeyNode")) {
				int before = currentNode;
				
				// decreasable guarantees a free key below before, so the loop ends; for before=10,
				// Math.random()*9 truncated plus 1 gives 1 to 9.
				if(decreasable(before)) {
					
					int after;
					do {
						after = (int) (Math.random() * (before-1)) + 1;
					} while(node[after] != null);
					
					
					Operation operation = 
					new Operation("DECREASE_KEY", before, after, Integer.MIN_VALUE);
					exercise.commitInteractive(operation);
				}
			}
      else if(command.equals("DeleteMin")) {
	if(fheap.getHeapSize() <= 0) {
	  exercise.commit("DELETE_MIN", "FibHeap ist empty");
	}
	else {
	  Operation operation =
	    new Operation("DELETE_MIN", Integer.MIN_VALUE,
			  Integer.MIN_VALUE, Integer.MIN_VALUE);
	  exercise.commitInteractive(operation);
	}
      }
      else if(command.equals("DeleteNode")) {
	int k = currentNode;
	if(k>0 && k<100) {
	  if(node[k] == null) {
	    exercise.commit("DELETE",
			    "key not exists");
	  }
	  else {
	    // The key is about to vanish, so highlight and currentNode are reset to 0 to keep them
	    // from pointing at an empty slot.
	    if(highlight == k) highlight = 0;
	    if(currentNode == k) currentNode = 0;
	    Operation operation =
	      new Operation("DELETE", k, Integer.MIN_VALUE,
			    Integer.MIN_VALUE);
	    exercise.commitInteractive(operation);
	  }
	}
	else {
	  exercise.commit("DELETE", "key out of range");
	}
      }
      else if(command.equals("CutNode")) {
				// These sub-operations check only the range of the key; whether a node exists
				// under it is not tested here.
				int k = currentNode;
				if(k>0 && k<100) {
					SubOperation subOperation = new SubOperation("CUT", k);
					exercise.commitInteractive(subOperation);
				}
				else {
					exercise.commit("CUT", "key out of range");
				}
			}
      else if(command.equals("MarkNode")) {
				int k = currentNode;
				if(k>0 && k<100) {
					SubOperation subOperation = new SubOperation("MARK", k);
					exercise.commitInteractive(subOperation);
				}
				else {
					exercise.commit("MARK", "key out of range");
				}
			}
      else if(command.equals("UnmarkNode")) {
				int k = currentNode;
				if(k>0 && k<100) {
					SubOperation subOperation = new SubOperation("UNMARK", k);
					exercise.commitInteractive(subOperation);
				}
				else {
					exercise.commit("UNMARK", "key out of range");
				}
			}
      else if(command.equals("UpdateMinNode")) {
				int k = currentNode;
				if(k>0 && k<100) {
					SubOperation subOperation = new SubOperation("UPDATEMIN", k);
					exercise.commitInteractive(subOperation);
				}
				else {
					exercise.commit("UPDATEMIN", "key out of range");
				}
			}
      else if(command.equals("RemoveNode")) {
				int k = currentNode;
				if(k>0 && k<100) {
					SubOperation subOperation = new SubOperation("REMOVE", k);
					exercise.commitInteractive(subOperation);
				}
				else {
					exercise.commit("REMOVE", "key out of range");
				}
      }
      else
				System.out.println("Neither: '" + command+"'");
    }
    
  }


}
