package alrolia.trees;

import alrolia.DPair;
import alrolia.Alrolia;
import alrolia.Path;
import alrolia.SyncTrans;
import alrolia.Trans;

/** AVL tree with the possibility to insert and delete nodes.
 * Additionally the tree performs rotations and changes the comment
 * of the nodes it works on.
 *
 *
 */
public class AVLTree extends SearchTree {
	/** For serialisation. */
	static final long serialVersionUID = 6128639016902519168L;
	
	/** Pause time used by {@link #doPause()}. */
	public static long PAUSE_TIME = 400;
	
	/** Creates an empty tree.
	 */
	public AVLTree() {}
	
	/** Creates a new Tree with the root at position (0/0).
	 * @param rootItem The root of the tree.
	 */
	public AVLTree(AVLNodeItem rootItem){
		this(new DPair(0, 0), rootItem);
	}
	
	/** Creates a new Tree with the root at given position.
	 * @param pos The position of the tree.
	 * @param rootItem The nodeItem for the root.
	 */
	public AVLTree(DPair pos, AVLNodeItem rootItem){
		super(Alrolia.getScheduler(), pos, rootItem);
		// A balance is right height minus left height, so -1 means the left side is one level
		// taller.
		rootItem.setBalance(0);
	}
	
	/** Inserts a node with item into the tree by searching
	 * for the position of the item.
	 * Performes animations. For usage without animation
	 * use {@link #insertAVLItemFast(AVLNodeItem)}.
	 * @param newItem The node item to insert.
	 * @return The actual inserted node.
	 */
	public TreeNode insertAVLItem(AVLNodeItem newItem){
		return insertAVLItem(newItem, true);
	}
	
	/** Inserts a node with item into the tree by searching
	 * for the position of the item.
	 * The intertion happens fast, without any animation.
	 * For usage with animation use
	 * {@link #insertAVLItem(AVLNodeItem)}.
	 * @param newItem The node item to insert.
	 * @return The actual inserted node.
	 */
	public TreeNode insertAVLItemFast(AVLNodeItem newItem){
		return insertAVLItem(newItem, false);
	}
	
	/** THe real insert algorithm, which obeys rotation rules etc.
	 * Performes animations if anim=true otherwise the insert
	 * happens fast.
	 * @param insertItem The item to insert into the tree.
	 * @param anims Animate? Or not
	 * @return A reference to the created node.
	 */
	private TreeNode insertAVLItem(AVLNodeItem insertItem, boolean anims){
		if (insertItem == null){
			System.err.println(getName()+"::insertAVLItem(null) not allowed!");
			return null;
		}
		if (getRoot() == null){
			insertRoot(insertItem);
			insertItem.setBalance(0);
			// anims chooses animated layout through doAnims or immediate layout through
			// getInShape; this pair follows every structural change.
			if (anims){
				doAnims();
			} else {
				getInShape();
			}
			return getRoot();
		}
		
		TreeNode T = getRoot();
		TreeNode inserted = null;
		boolean ready = false;
		boolean callUpin = false;
		
		// Walks down from the root like a binary search, animating a move to each visited node
		// when anims is set.
		while (! ready){										// searchLoop
			if (anims){
				animate(T.moveItemHere(insertItem));
			}
			// A duplicate is dropped: the item leaves its parent, nothing is inserted and null is
			// returned.
			if (getValue(T) == insertItem.getValue()){			// if the value was already in the tree
				System.out.println(getName()+"::Value already in tree, ignored!");
				insertItem.removeFromParent();
				ready = true;
			}
			if (! ready){										// else
				if (getValue(T) > insertItem.getValue()){		//     if search needs to go left
					if (T.getLeftSon() == null){					//         if insert here
							inserted = T.insertLeft(insertItem);
						insertItem.setBalance(0);
						
						// The new left leaf evens a node that leaned right, leaving its height
						// unchanged, so nothing above changes.
						if (getBalance(T) == 1){						// if it has been right on T
							setBalance(T, 0);							// delete the balance and done
							ready = true;								// else
							continue;
						}
						// Otherwise T was even and its subtree grew by one level, which upin
						// passes upwards.
						setBalance(T, -1);							//    change balance
						callUpin = true;
						ready = true;
						continue;
					} else {											// else
						T = T.getLeftSon();							//     change to left son
					}												// and stay in while
				} else {											// else
					if (T.getRightSon() == null){
						inserted = T.insertRight(insertItem);
						insertItem.setBalance(0);
						if (getBalance(T) == -1){
							setBalance(T, 0);
							ready = true;
							continue;
						} // else
						setBalance(T, 1);
						ready = true;
						callUpin = true;
						continue;
					} else {
						T = T.getRightSon();
					}
				}
			}
		} // while
		// The new leaf is laid out before upin rotates anything.
		if (ready){										// if ready is right set
			if (anims){
				doAnims();
			} else {
				getInShape();
			}
		}
		if (callUpin){
			upin(T, anims);
		}
		
		return inserted;
	}
	
	/** Calculates all balance changes by chancing upwards.
	 * @param P The start node.
	 * @param anims Set visible or not? Self explaining..
	 */
	private void upin(TreeNode P, boolean anims){
		// P's subtree has just grown by one level and P leans to one side. The root ends the pass.
		if (P.isRoot()){
			return;
		}
		// The comment highlights P while it is handled.
		setComment(P, "upin");
		
		if (anims){
			doPause();
		}
		TreeNode fP = P.getFather();
		
		if (fP.getLeftSon() == P){					// Fall 1: P left of father 
			// fP leaned right, so the taller left side evens it without changing its height, and
			// the pass stops.
			if (getBalance(fP) == 1){					// a)
				setBalance(fP, 0);						// alles ok
				
			} else if (getBalance(fP) == 0){			// b)
				// fP was even and now leans left and is taller itself, so the pass continues at
				// fP.
				setBalance(fP, -1);						// changeBalance and upin again
				setComment(P, "");
				upin(fP, anims);
				
			} else if (getBalance(P) == -1){			// Split: c
				fP.rotateRight();							// 1-rotation
				setBalance(fP, 0);							// new balances
				setBalance(P, 0);
				if (anims){
					doAnims();
				} else {
					getInShape();
				}
			} else {									// Split d: 3-step rotation
				// P leans right, so P is rotated left and then fP right, lifting H to the top. H's
				// old balance decides the rest: -1 gives fP +1, +1 gives P -1, and 0 leaves both
				// even.
				TreeNode H = P.getRightSon();				// save H
				int oldHbal = getBalance(H);				// save old balance of H
				P.rotateLeft();								// first rotation
				if (anims){
					doAnims();
				} else {
					getInShape();
				}
				fP.rotateRight();								// second rotation
				// balance H = 0:
				setBalance(H, 0);
				switch (oldHbal){							// setting balances etc
					case -1: setBalance(P, 0);				// many cases here...
							 setBalance(fP, 1);
							 break;
					case  0: setBalance(P, 0);
							 setBalance(fP, 0);
							 break;
					case  1: setBalance(P, -1);
							 setBalance(fP, 0);
							 break;
				}
				if (anims){
					doAnims();
				} else {
					getInShape();
				}
			}
			
		} else {									// Fall 2: P right of father
			// Mirror of the left case with the signs swapped.
			if (getBalance(fP) == -1){			// a)
				setBalance(fP, 0);						// it falls in A
				
			} else if (getBalance(fP) == 0){			// b)
				setBalance(fP, 1);						// else we have to go up
				setComment(P, "");
				upin(fP, anims);
				
			} else if (getBalance(P) == 1){				// c) analog z Split c
				fP.rotateLeft();
				setBalance(fP, 0);
				setBalance(P, 0);
				if (anims){
					doAnims();
				} else {
					getInShape();
				}
			} else {									// Split d) analog
				// Mirror double rotation: H's old -1 gives P +1, and +1 gives fP -1.
				TreeNode H = P.getLeftSon();				// save H
				int oldHbal = getBalance(H);				// save old balance
				P.rotateRight();							// first rotation
				if (anims){
					doAnims();
				} else {
					getInShape();
				}
				fP.rotateLeft();							// second rotation
				// balance H = 0:
				setBalance(H, 0);			// many cases here...
				switch (oldHbal){
					case -1: setBalance(fP, 0);				// many cases here...
							 setBalance(P, 1);
							 break;
					case  0: setBalance(fP, 0);
							 setBalance(P, 0);
							 break;
					case  1: setBalance(fP, -1);
							 setBalance(P, 0);
							 break;
				}
				if (anims){
					doAnims();
				} else {
					getInShape();
				}
			}
		}
		
		// Clears the highlight in the cases that stop here; case b cleared it before moving up.
		if (getComment(P).equals("upin")){
			setComment(P, "");
		}
	}
	
	/** Deletes the node with the given value. If no node has this
	 * value, nothing is deleted.
	 * With the newPos parameter we can choose the place,
	 * the deleted node is shifted in the delete process.<br>
	 * Performes animations.
	 * @param delValue The value of the node to delete from tree.
	 * @param newPos Position of deleted item after kicking from tree.
	 */
	public void deleteAVLItemWithValue(int delValue, DPair newPos){
		deleteAVLItemWithValue(delValue, newPos, true);
	}
	
	/** Deletes the node with the given value. If no node has this
	 * value, nothing is deleted.
	 * With the newPos parameter we can choose the place,
	 * the deleted node is shifted in the delete process.<br>
	 * No animations are shown.
	 * @param delValue The value of the node to delete from tree.
	 * @param newPos Position of deleted item after kicking from tree.
	 */
	public void deleteAVLItemWithValueFast(int delValue, DPair newPos){
		deleteAVLItemWithValue(delValue, newPos, false);
	}
	
	/** Deletes the node with the given value. If no node has this
	 * value, nothing is deleted.
	 * With the newPos parameter we can choose the place,
	 * the deleted node is shifted in the delete process.<br>
	 * @param delValue the Value of the node we search for.
	 * @param newPos the new Position of the node after deletion.
	 * @param anims ANimate? or not?
	 */
	private void deleteAVLItemWithValue(int delValue, DPair newPos, boolean anims){
		TreeNode P = findNodeWithValue(delValue);
		
		// No node (empty tree) or a node with another value means delValue is absent, and the
		// tree is left unchanged.
		if (P == null || getValue(P) != delValue){
			System.err.println(getName()+"::deleteAVLItem() value "+ delValue +
								" not found in tree.");
			return;
		}
		// Fall 3: P has both sons set
		// if there are two sons, find symetrical successor and swap with P.
		if ((P.getLeftSon() != null) && (P.getRightSon() != null)){
			// With two sons, P trades places with its symmetrical successor, after which P has at
			// most one son.
			TreeNode symP = P.getSymmetricalSuccessor();		// turn it with P
			P.replace(symP);
			
			// turn the balances around:
			int bP = getBalance(P);
			int bsymP = getBalance(symP);
			setBalance(P, bsymP);
			setBalance(symP, bP);
			if (anims){
				doAnims();
			} else {
				getInShape();
			}
		}
		// now P has at most one son
		deleteCases_1_and_2(P, newPos, anims);
	}
	
	/** Delets a given node knowing that there is
	 * one case1 or case2 and not case3.
	 * @param P The Node to delete.
	 * @param newPos The pos in kicked from the tree items.
	 * @param anims Animate? True/False.
	 */
	private void deleteCases_1_and_2(TreeNode P, DPair newPos, boolean anims){
		//    cases 1 and 2:
		if (P.getLeftSon() == null && P.getRightSon() == null){
			// Deleting a root leaf leaves an empty tree.
			if (P.isRoot()){
				P.delete(newPos);
				if (anims){
					doAnims();
				} else {
					getInShape();
				}
				
			} else {										// P hase father
				TreeNode fP = P.getFather();
				if (fP.getLeftSon() == P){					// P is left son:
					// fP leaned left and becomes even but one level lower, so upout continues at
					// fP.
					if (getBalance(fP) == -1){					// a)
						setBalance(fP, 0);						// we win!
						P.delete(newPos);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						upout(fP, anims);
						
					} else if (getBalance(fP) == 0) {			// b)
						// fP was even and now leans right with its height kept, so the pass stops.
						setBalance(fP, 1);						// finaly in A...
						P.delete(newPos);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						
					} else {									// c)
						// fP would reach +2. P is removed first, then the right son Q decides the
						// rotation.
						P.delete(newPos);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						
						TreeNode Q = fP.getRightSon();
						// Q leans right: one left rotation at fP evens both and lowers the
						// subtree, so upout continues at Q.
						if (getBalance(Q) == 1){					// d)
							fP.rotateLeft();
							setBalance(fP, 0);
							setBalance(Q, 0);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							upout(Q, anims);
							
						} else if (getBalance(Q) == -1){			// e)
							// Q leans left: a right rotation at Q, then a left rotation at fP,
							// lifts S to the top. The values set between the rotations only label
							// the middle frame. All three nodes end even.
							TreeNode S = Q.getLeftSon();
							Q.rotateRight();							// 2 rotations
							setBalance(Q, 0);
							setBalance(S, 1);
							setBalance(fP, 0);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							fP.rotateLeft();
							setBalance(S, 0);
							setBalance(Q, 0);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							upout(S, anims);
							
						} else {									// f)
							// Q is even, with two leaf sons: the same double rotation applies.
							// Values such as +2 and +3 lie outside -1..1 and only label the middle
							// frame. The subtree keeps its height, so no upout follows.
							TreeNode S = Q.getLeftSon();
							Q.rotateRight();
							setBalance(S, +2);						// combinatin of d and e: balances
							setBalance(Q, +1);						// just test the picture...
							setBalance(fP, +3);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							fP.rotateLeft();
							setBalance(fP, 0);
							setBalance(S, 1);
							setBalance(Q, 1);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
						}
					}
					
				} else {									// else P is right son:
					// Mirror of the left-son cases with the signs swapped.
					if (getBalance(fP) == 1){					// a) analog
						setBalance(fP, 0);
						P.delete(newPos);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						upout(fP, anims);
					
					} else if (getBalance(fP) == 0){			// b) analog
						setBalance(fP, -1);
						P.delete(newPos);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
					} else {									// c)
						TreeNode Q = fP.getLeftSon();
						P.delete(newPos);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						
						if (getBalance(Q) == -1){					// d)
							fP.rotateRight();
							setBalance(fP, 0);
							setBalance(Q, 0);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							upout(Q, anims);
							
						} else if (getBalance(Q) == 1){			// e)
							TreeNode S = Q.getRightSon();
							Q.rotateLeft();							// 2 rotations
							setBalance(Q, 0);
							setBalance(S, -1);
							setBalance(fP, -2);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							fP.rotateRight();
							setBalance(fP, 0);
							setBalance(S, 0);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							upout(S, anims);
							
						} else {									// f)
							TreeNode S = Q.getRightSon();
							Q.rotateLeft();
							setBalance(fP, -3);						// combination of f and d:
							setBalance(S, -2);						// just check balances in picture:
							setBalance(Q, -1);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
							fP.rotateRight();
							setBalance(fP, 0);
							setBalance(S, -1);
							setBalance(Q, -1);
							if (anims){
								doAnims();
							} else {
								getInShape();
							}
						}
					}							
				}
			}
		} else if (P.getLeftSon() == null){					// there is a right son:
			// In an AVL tree a single son is a leaf, so Q is even, as upout requires, when it
			// takes P's place one level higher.
			TreeNode Q = P.getRightSon();
			P.replace(Q);										// delete P
			if (anims){
				doAnims();
			} else {
				getInShape();
			}
			P.delete(newPos);
			if (anims){
				doAnims();
			} else {
				getInShape();
			}
			upout(Q, anims);									// Q took the place of P
			
		} else if (P.getRightSon() == null){				// there is a left son:
			TreeNode Q = P.getLeftSon();
			P.replace(Q);
			if (anims){
				doAnims();
			} else {
				getInShape();
			}
			P.delete(newPos);
			if (anims){
				doAnims();
			} else {
				getInShape();
			}
			upout(Q, anims);
		} else {											// should never happen
			// Reached only for a node with two sons, which deleteAVLItemWithValue resolves before
			// calling here.
			System.err.println("Program error, case 3 occurred again!");
		}
	}
	
	/** Calculates all balance changes by chancing upwards.
	 * @param P The start node.
	 * @param anims Set visible or not? Self explaining..
	 */
	private void upout(TreeNode P, boolean anims){
		// P's subtree has just become one level lower. The root ends the pass.
		if (P.isRoot()){
			return;
		}
		
		// A lowered subtree must be even; any other balance is reported and the pass stops.
		if (getBalance(P) != 0){
			System.err.println(getName()+"::upout("+P+"), P has balance "+getBalance(P));
			return;
		}
		
		setComment(P, "upout");
		
		if (anims){
			doPause();
		}
		TreeNode fP = P.getFather();
		
		if (fP.getLeftSon() == P){					// P is left son
			// fP becomes even but one level lower, so the pass continues at fP.
			if (getBalance(fP) == -1){					// a)
				setBalance(fP, 0);						// everything is ok,
				setComment(P, "");
				upout(fP, anims);
			
			} else if (getBalance(fP) == 0){			// b)
				// fP now leans right with its height unchanged, so the pass stops.
				setBalance(fP, 1);
				
			} else {									// c)
				TreeNode Q = fP.getRightSon();
				// Q even: a left rotation at fP keeps the height, with Q leaning left and fP
				// keeping +1, so the pass stops.
				if (getBalance(Q) == 0){					// d)
					fP.rotateLeft();
					setBalance(Q, -1);
					if (anims){
						doAnims();
					} else {
						getInShape();
					}
					
				} else if (getBalance(Q) == 1){				// e)
					// Q leans right: the rotation evens both and lowers the subtree, so the pass
					// continues at Q.
					fP.rotateLeft();
					setBalance(fP, 0);
					setBalance(Q, 0);
					if (anims){
						doAnims();
					} else {
						getInShape();
					}
					setComment(P, "");
					upout(Q, anims);
					
				} else {									// f)
					// Q leans left: Q is rotated right and fP left, lifting R to the top.
					// Out-of-range values only label the middle frame. R always ends at 0 and the
					// pass continues at R.
					TreeNode R = Q.getLeftSon();
					if (getBalance(R) == -1){				// g)
						Q.rotateRight();						// two rotations
						setBalance(R, +2);						// combination of d, e and f.
						setBalance(fP, +3);						// SEE PICTURE!
						setBalance(Q, +1);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						fP.rotateLeft();
						setBalance(fP, 0);
						setBalance(R, 0);
						setBalance(Q, 1);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						setComment(P, "");
						upout(R, anims);
						
					} else if (getBalance(R) == 1){				// h)
						Q.rotateRight();						// analog to g)
						setBalance(Q, 0);
						setBalance(R, 1);
						setBalance(fP, +2);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						fP.rotateLeft();
						setBalance(fP, -1);
						setBalance(Q, 0);
						setBalance(R, 0);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						setComment(P, "");
						upout(R, anims);
						
					} else {									// i)
						Q.rotateRight();						// analog to h) or g)
						setBalance(R, +2);						// SEE PICTURES!!!
						setBalance(fP, +3);
						setBalance(Q, 0);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						fP.rotateLeft();
						setBalance(fP, 0);
						setBalance(R, 0);
						setBalance(Q, 0);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						setComment(P, "");
						upout(R, anims);
					}
				}
			}
		
		} else {									// P is right son:
			// Mirror of the left-son cases with the signs swapped.
			if (getBalance(fP) == 1){					// a)
				setBalance(fP, 0);
				setComment(P, "");
				upout(fP, anims);
			} else if (getBalance(fP) == 0){			// b)
				setBalance(fP, -1);
			
			} else {									// c)
				TreeNode Q = fP.getLeftSon();
				if (getBalance(Q) == 0){					// d)
					fP.rotateRight();
					setBalance(Q, 1);
					if (anims){
						doAnims();
					} else {
						getInShape();
					}
					
				} else if (getBalance(Q) == -1){			// e)
					fP.rotateRight();
					setBalance(fP, 0);						// everything is ok
					setBalance(Q, 0);
					if (anims){
						doAnims();
					} else {
						getInShape();
					}
					setComment(P, "");
					upout(Q, anims);
					
				} else {									// f)
					TreeNode R = Q.getRightSon();
					if (getBalance(R) == 1){				// g)
						Q.rotateLeft();						// 2 rotations
						setBalance(R, -2);
						setBalance(fP, -3);
						setBalance(Q, -1);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						fP.rotateRight();
						setBalance(fP, 0);
						setBalance(R, 0);
						setBalance(Q, -1);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						setComment(P, "");
						upout(R, anims);
					
					} else if (getBalance(R) == -1){			// h)
						Q.rotateLeft();						// entspricht g)
						setBalance(Q, 0);						// SEE PICTURES
						setBalance(R, -1);
						setBalance(fP, -2);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						fP.rotateRight();
						setBalance(fP, 1);
						setBalance(Q, 0);
						setBalance(R, 0);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						setComment(P, "");
						upout(R, anims);
						
					} else {									// i)
						Q.rotateLeft();						// entspricht g)
						setBalance(R, -2);						// SEE PICTURES
						setBalance(fP, -3);
						setBalance(Q, 0);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						fP.rotateRight();
						setBalance(fP, 0);
						setBalance(R, 0);
						setBalance(Q, 0);
						if (anims){
							doAnims();
						} else {
							getInShape();
						}
						setComment(P, "");
						upout(R, anims);
					}
				}
			}
		}

		if (getComment(P).equals("upout")){
			setComment(P, "");
		}
	}
	
	/** Not supported nethode, no function!
	 * @param newItem Nothing.
	 * @return null.
	 */
	public TreeNode insertItem(SearchNodeItem newItem){
		// Always returns null, so items enter only through insertAVLItem, which maintains the
		// balances.
		return null;
	}
	
	/** Not supported nethode, no function!
	 * @param newItem Nothing.
	 * @return null.
	 */
	public TreeNode insertItemFast(SearchNodeItem newItem){
		return null;
	}
	
	/**Gets the actual balance information of given node.
	 * @param node Referencing node.
	 * @see alrolia.trees.AVLNodeItem
	 * @return The balance information.
	 */
	protected int getBalance(TreeNode node){
		// Every node item in this tree must implement AVLNodeItem, or this cast fails.
		return ((AVLNodeItem) node.getNodeItem()).getBalance();
	}
	
	/** Sets balnce information of a given node to given value.
	 * @param node Reference node.
	 * @param balance The new balance value.
	 */
	protected void setBalance(TreeNode node, int balance){
		((AVLNodeItem) node.getNodeItem()).setBalance(balance);
	}
	
	/**Sets the comment of this given node, if comment is not empty
	 * the node is highlighted.
	 * @param node Reference node.
	 * @param comment The new comment.
	 */
	protected void setComment(TreeNode node, String comment){
		((AVLNodeItem) node.getNodeItem()).setComment(comment);
		// A null comment fails here. An empty comment removes the highlight, and any other text
		// sets it.
		if (comment.equals("")){
			node.getNodeItem().setHighlight(false);
		} else {
			node.getNodeItem().setHighlight(true); // Highlight Nodes with comment
		}
	}
	
	/**Gets the comment of a given node.
	 * @param node Reference node.
	 * @return The comment.
	 */
	protected String getComment(TreeNode node){
		return ((AVLNodeItem) node.getNodeItem()).getComment();
	}
	
	/** Adds an animation that pauses for {@link #PAUSE_TIME} milliseconds.
	 * @see #PAUSE_TIME
	 */
	protected void doPause(){
		// PAUSE_TIME is static, so changing it affects every tree.
		Path p = new Path();
		p.createNull(PAUSE_TIME, 1);
		Trans t = new Trans(this, p, Trans.NOTHING);
		animate(t);
	}
	
	/** While the scheduler is looping the transition is added
	 * to a SyncTrans, otherwise it is added to the scheduler,
	 * which is started if it is not active.
	 */
	protected void animate(Trans trans){
		// While the scheduler loops, the transition goes into a new SyncTrans. An idle scheduler
		// gets the transition before start.
		if (scheduler.isLooping()) {
			SyncTrans syncTrans = new SyncTrans (scheduler);
			syncTrans.add (trans);
		} else if (! scheduler.isActive()){
			scheduler.add (trans);
			scheduler.start();
		} else {
			scheduler.add(trans);
		}
	}  // animate
}
