package alrolia.trees;

import java.util.Vector;

import alrolia.Composite;
import alrolia.DPair;
import alrolia.DrawAttr;
import alrolia.Alrolia;
import alrolia.LineObj;
import alrolia.Path;
import alrolia.Trans;
import alrolia.utils.Misc;

/**
 * the nodes for the binary tree. For more information about the binary tree, 
 * see {@link alrolia.trees.Tree}.
 * 
 *
 */

public class TreeNode {
  /**
   * Layout sizes are relative units of the tree's drawing area. MIN_SPACE is the smallest
   * horizontal gap between neighbouring subtrees, and LEVEL_SPACE is the vertical step per level.
   */
  private static double MIN_SPACE = 0.01;

  public static double LEVEL_SPACE = 0.1;

  private static long STEPS = 1200;

  NodeItem node; // main content

  LineObj fatherLine; // father line

  Tree tree;

  TreeNode father;

  TreeNode leftSon;

  TreeNode rightSon;

  /**
   * Operations write only the future links and the future position. father, leftSon and rightSon
   * keep describing the drawn tree until updateRelations() copies the futures over. All checks in
   * the operations read the current links, so those checks still see the old shape while the
   * future links change.
   */
  TreeNode fFather; // future father

  TreeNode fLeftSon; // future

  TreeNode fRightSon; // future

  DPair fNodePos;

  DPair fLineStart;

  DPair fLineEnd;

  private DPair relPos = new DPair(); // internally needed

  private boolean lineAnimDone = false;

  private Vector lineAnim = new Vector();

  /**
   * This flag is shared by all nodes of all trees. While any operation is pending, every further
   * operation is refused until updateRelations() clears the flag.
   */
  protected static boolean animRequired = false;

  // animMode determines whether updating the relations also sets the
  // positions of items and lines directly or leaves that to the animation
  protected static boolean animMode = true;

  // stores animations for delete operations
  private static Vector specialAnims = new Vector();

  /**
   * The item and a zero-length father line at the item's position are registered with the tree.
   * The future position starts at the current one, so a new node shows no movement until a layout
   * places it.
   */
  public TreeNode(Tree tree, NodeItem node) {
    this.tree = tree;
    this.node = node;
    fatherLine = new LineObj((DPair) node.getPos().clone(), (DPair) node
        .getPos().clone());

    // register line and item with the tree
    transferToTree(Alrolia.getRecordTime());

    father = null;
    leftSon = null;
    rightSon = null;

    fFather = null;
    fLeftSon = null;
    fRightSon = null;

    node.setTreeNode(this);

    fLineStart = new DPair();

    fLineEnd = new DPair();

    fNodePos = new DPair();
    fNodePos.value[0] = node.getPos().value[0];
    fNodePos.value[1] = node.getPos().value[1];
  }

  /**
   * Returns the item associated with this node.
   */
  public NodeItem getNodeItem() {
    return node;
  }

  public TreeNode getFather() {
    return father;
  }

  protected void setFFather(TreeNode newFather) {
    fFather = newFather;
  }

  public TreeNode getFFather() {
    return fFather;
  }

  public TreeNode getLeftSon() {
    return leftSon;
  }

  protected void setFLeftSon(TreeNode newSon) {
    fLeftSon = newSon;
  }

  public TreeNode getFLeftSon() {
    return fLeftSon;
  }

  public TreeNode getRightSon() {
    return rightSon;
  }

  protected void setFRightSon(TreeNode newSon) {
    fRightSon = newSon;
  }

  public TreeNode getFRightSon() {
    return fRightSon;
  }

  public DPair getFNodePos() {
    return fNodePos;
  }

  protected void setFNodePos(double nx, double ny) {
    fNodePos.value[0] = nx;
    fNodePos.value[1] = ny;
  }

  protected void setFNodePos(DPair newPos) {
    setFNodePos(newPos.value[0], newPos.value[1]);
  }

  /**
   * Insert a new node item as left son of the calling node.
   * @param leftNode the item corresponding to the new node in the tree
   * @return {@link alrolia.trees.TreeNode} of the inserted item
   */
  public TreeNode insertLeft(NodeItem leftNode) {
    // A refusal returns null and changes nothing. The existing-son check reads the current left
    // son.
    if (animRequired) {
      System.err
          .println("TreeNode::insertLeft() update/anim first before further actions!");
      return null;
    }
    if (getLeftSon() != null) {
      System.err.println("TreeNode::insertLeft() left son exists!");
      return null;
    }
    TreeNode neuNode = new TreeNode(tree, leftNode);
    neuNode.setFFather(this);
    setFLeftSon(neuNode);
    lineAnimDone = false;
    animRequired = true;
    // The whole tree is laid out again from its future root so the new node gets its future
    // position.
    updateShapeRT();
    return neuNode;
  }

  /**
   * Insert a new node item as right son of the calling node.
   * @param rightNode the item corresponding to the new node in the tree
   * @return {@link alrolia.trees.TreeNode} of the inserted item
   */
  public TreeNode insertRight(NodeItem rightNode) {
    if (animRequired) {
      System.err
          .println("TreeNode::insertRight() update/anim first before further actions!");
      return null;
    }
    if (getRightSon() != null) {
      System.err.println("TreeNode::insertRight() right son exists!");
      return null;
    }
    TreeNode neuNode = new TreeNode(tree, rightNode);
    neuNode.setFFather(this);
    setFRightSon(neuNode);
    lineAnimDone = false;
    animRequired = true;
    updateShapeRT();
    return neuNode;
  }

  /**
   * Rotate this node with it's left son.
   */
  public void rotateRight() {
    if (animRequired) {
      System.err
          .println("TreeNode::rotateRight() update/anim first before further actions!");
      return;
    }
    if (getLeftSon() == null) {
      System.err.println("TreeNode::rotateRight() left son is null!");
      return;
    }
    // Example: for this node P with left son L whose right son is B, L takes P's place under P's
    // father or as root. P becomes L's right son and B becomes P's left son.
    if (getFather() != null) {
      getFather().replaceSon(this, getLeftSon());
    }
    // For a non-root this repeats what replaceSon did. For a root it sets L's future father to
    // null.
    getLeftSon().setFFather(getFather());

    // isRoot() reads the current father, so it is still valid after the future writes above.
    if (isRoot()) {
      tree.setFRoot(getLeftSon());
    }
    setFLeftSon(getLeftSon().getRightSon());
    if (getLeftSon().getRightSon() != null) {
      getLeftSon().getRightSon().setFFather(this);
    }
    getLeftSon().setFRightSon(this);
    setFFather(getLeftSon());

    lineAnimDone = false;
    animRequired = true;
    updateShapeRT();
  }

  /**
   * Rotate this node with its right son.
   */
  public void rotateLeft() {
    if (animRequired) {
      System.err
          .println("TreeNode::rotateLeft() update/anim first before further actions!");
      return;
    }
    if (fRightSon == null) {
      System.err.println("TreeNode::rotateLeft() right son is null!");
      return;
    }
    // This mirrors rotateRight: the right son takes this node's place, and its left son becomes
    // this node's right son.
    if (getFather() != null) {
      getFather().replaceSon(this, getRightSon());
    }
    getRightSon().setFFather(getFather());

    if (isRoot()) {
      tree.setFRoot(getRightSon());
    }
    setFRightSon(getRightSon().getLeftSon());
    if (getRightSon().getLeftSon() != null) {
      getRightSon().getLeftSon().setFFather(this);
    }
    getRightSon().setFLeftSon(this);
    setFFather(getRightSon());

    lineAnimDone = false;
    animRequired = true;
    updateShapeRT();
  }

  /**
   * Replaces the calling node with the newNode. If newNode already existed in
   * the tree it is replaced accordingly too.
   * 
   * @pre    newNode must belong to the same tree (the calling node belongs to),
   *         newNode != null.
   * @post   newNode is attached to this node' father. this node has newNode's
   *         sons.
   * @remark the left and right sons are filled up from newNode's sons 
   *         (newNode.getLeft /-RightSon). And the root is inherited from
   *         newNode.
   */
  public void replace(TreeNode newNode) {
    // possibilities:
    // newNode is left/right son of this
    // newNode is son of some other node in the tree
    // old node is the root
    // this is the root

    if (newNode == null) {
      System.err.println("TreeNode::replace() cannot replace for null!");
      return;
    }
    if (tree != newNode.tree) {
      System.err
          .println("TreeNode::replace() cannot replace for node of other tree!");
      return;
    }

    // The case where a son replaces its father is handled by swapping roles. Only the case where
    // newNode is a son of this node remains below.
    if (getFather() == newNode) {
      newNode.replace(this);
      return;
    }

    // Both checks read current fathers. If either node is the current root, the other becomes the
    // future root; otherwise the root is untouched.
    if (isRoot()) {
      tree.setFRoot(newNode);
    }
    if (newNode.isRoot()) {
      newNode.tree.setFRoot(this);
    }

    if (getLeftSon() == newNode || getRightSon() == newNode) {
      // is right or left son of this

      // filling up main data
      setFRightSon(newNode.getRightSon());
      if (newNode.getRightSon() != null) {
        newNode.getRightSon().setFFather(this);
      }
      setFLeftSon(newNode.getLeftSon());
      if (newNode.getLeftSon() != null) {
        newNode.getLeftSon().setFFather(this);
      }
      newNode.setFFather(getFather());
      if (getFather() != null) {
        getFather().replaceSon(this, newNode);
      }

      // This checks the current sons again; the future writes above leave them unchanged.
      if (getLeftSon() == newNode) {
        setFFather(newNode);
        newNode.setFLeftSon(this);
        newNode.setFRightSon(getRightSon());
        if (getRightSon() != null) {
          getRightSon().setFFather(newNode);
        }
      } else { // getRightSon() == newNode
        setFFather(newNode);
        newNode.setFRightSon(this);
        newNode.setFLeftSon(getLeftSon());
        if (getLeftSon() != null) {
          getLeftSon().setFFather(newNode);
        }
      }
    } else { // is general node, neither right / left son of this

      // filling up data
      setFLeftSon(newNode.getLeftSon());
      if (newNode.getLeftSon() != null) {
        newNode.getLeftSon().setFFather(this);
      }
      setFRightSon(newNode.getRightSon());
      if (newNode.getRightSon() != null) {
        newNode.getRightSon().setFFather(this);
      }
      setFFather(newNode.getFather());
      if (newNode.getFather() != null) {
        // If both nodes share a father, this call and the one below both go to that father.
        // replaceSon compares against the current sons, so the two calls swap the slots instead of
        // undoing each other.
        newNode.getFather().replaceSon(newNode, this);
      }

      newNode.setFRightSon(getRightSon());
      if (getRightSon() != null) {
        getRightSon().setFFather(newNode);
      }
      newNode.setFLeftSon(getLeftSon());
      if (getLeftSon() != null) {
        getLeftSon().setFFather(newNode);
      }
      newNode.setFFather(getFather());
      if (getFather() != null) {
        getFather().replaceSon(this, newNode);
      }
    }

    animRequired = true;
    updateShapeRT();
  }

  /**
   * Delete this node. At least one son has to be null.
   * @remark the item and the father line of this node are animated to newPos.
   */
  public boolean delete(DPair newPos) {
    if (animRequired) {
      System.err
          .println("TreeNode::delete() update/anim first before further actions!");
      return false;
    }
    boolean rueck = false;
    if (Alrolia.DEBUGMODE) {
      System.out.println("TreeNode::delete() " + getNodeItem());
    }
    // The node is detached only in the future links. Its item and father line leave through the
    // special animations rather than through the tree walk.
    if (isRoot()) {
      // How many have we got?
      if (getLeftSon() == null) {
        if (getRightSon() == null) {
          tree.setFRoot(null);
          // wegschieben moves the item and schnurzeln collapses both ends of the father line to
          // newPos. Both wait in the shared list until the next transition collection.
          specialAnims.addElement(wegschieben(newPos));
          specialAnims.addElement(schnurzeln(newPos));
          rueck = true;
        } else { // right son not null
          tree.setFRoot(getRightSon());
          getRightSon().setFFather(null);
          setFRightSon(null);
          specialAnims.addElement(wegschieben(newPos));
          specialAnims.addElement(schnurzeln(newPos));
          rueck = true;
        }
      } else { // left son not null
        if (getRightSon() == null) {
          tree.setFRoot(getLeftSon());
          getLeftSon().setFFather(null);
          setFLeftSon(null);
          specialAnims.addElement(wegschieben(newPos));
          specialAnims.addElement(schnurzeln(newPos));
          rueck = true;
        } else {
          // both non null
          System.err
              .println("TreeNode::delete() At least one son has to be null!");
          rueck = false;
        }
      }
    } else { // not a root
      if (getLeftSon() == null) {
        if (getRightSon() == null) {
          getFather().replaceSon(this, null);
          setFFather(null);
          specialAnims.addElement(wegschieben(newPos));
          specialAnims.addElement(schnurzeln(newPos));
          rueck = true;
        } else { // right son not null
          getFather().replaceSon(this, getRightSon());
          setFFather(null);
          specialAnims.addElement(wegschieben(newPos));
          specialAnims.addElement(schnurzeln(newPos));
          rueck = true;
        }
      } else { // left son not null
        if (getRightSon() == null) {
          getFather().replaceSon(this, getLeftSon());
          setFFather(null);
          specialAnims.addElement(wegschieben(newPos));
          specialAnims.addElement(schnurzeln(newPos));
          rueck = true;
        } else {
          // both non null
          System.err
              .println("TreeNode::delete() At least one son has to be null!");
          rueck = false;
        }
      }
    }
    // A refused delete leaves animRequired false, so another operation may follow at once.
    animRequired = rueck; // animation needed before the next action
    lineAnimDone = false;
    // The layout is recomputed from the future root because this node is no longer in the future
    // tree. An emptied tree gets no layout.
    if (rueck && tree.getFRoot() != null) {
      tree.getFRoot().updateShapeRT();
    }
    return rueck; // success
  }

  /**
   * Deletes this node and replaces it by newNode.
   * @param newNode            the new node that replaces this
   * @param newPos             the position the deleted node is moved to
   * @return                   TRUE if suceeded, otherwise FALSE
   */
  public boolean deleteAndReplace(TreeNode newNode, DPair newPos) {
    // possibilities:
    // ++this has two sons (newNode has no sons or is one of them)
    // +this has no sons (newNode takes this node's place)
    // +this has one right son (newNode has no right son)
    // +this has one left son (newNode has no left son)

    boolean rueck = false;
    // The four cases below test the current sons, which the future writes never change, so exactly
    // one of them runs.
    if (getLeftSon() != null && getRightSon() != null) {
      // ++two sons
      if (newNode.getRightSon() == null && newNode.getLeftSon() == null) {
        // new node has no sons and takes this node's place
        newNode.transferToTreeRek(tree);

        // newNode takes over both sons, or only the opposite son when it is itself one of them.
        if (getRightSon() != newNode && getLeftSon() != newNode){
          newNode.setFRightSon(getRightSon());
          newNode.setFLeftSon(getLeftSon());
          getRightSon().setFFather(newNode);
          getLeftSon().setFFather(newNode);
        } else if (newNode == getLeftSon()){
          newNode.setFRightSon(getRightSon());
          getRightSon().setFFather(newNode);
        } else { // newNode == getRightSon()
          newNode.setFLeftSon(getLeftSon());
          getLeftSon().setFFather(newNode);
        }


        if (getFather() != null) {
          getFather().replaceSon(this, newNode);
        } else {
          tree.setFRoot(newNode);
          newNode.setFFather(null);
        }
        rueck = true;
      } else if (newNode == getRightSon()
          && newNode.getLeftSon() == null) {
        // deleting right part
        newNode.setFLeftSon(getLeftSon());
        getLeftSon().setFFather(newNode);
        newNode.setFFather(getFather());
        if (getFather() != null) {
          getFather().replaceSon(this, newNode);
        } else {
          tree.setFRoot(newNode);
        }
        rueck = true;
      } else if (newNode == getLeftSon()
          && newNode.getRightSon() == null) {
        newNode.setFRightSon(getRightSon());
        getRightSon().setFFather(newNode);
        newNode.setFFather(getFather());
        if (getFather() != null) {
          getFather().replaceSon(this, newNode);
        } else {
          tree.setFRoot(newNode);
        }
        rueck = true;
      } else if (newNode == getRightSon()) {
        // && newNode.getLeftSon() != null
        System.err
            .println("TreeNode::deleteAndReplace() new son is right son, but has left son (can't take another)!");
        rueck = false;
      } else if (newNode == getLeftSon()) {
        // && newNode.getRightSon() != null
        System.err
            .println("TreeNode::deleteAndReplace() new son is left son, but has right son (can't take another)!");
        rueck = false;
      } else { // newNode has some son, but isn't equal to one of mine
        System.err
            .println("TreeNode::deleteAndReplace() new son has some son, but old node has both!");
        rueck = false;
      }
    }
    if (getLeftSon() == null && getRightSon() != null) {
      // only a right son
      if (newNode.getRightSon() != null) {
        System.err
            .println("TreeNode::deleteAndReplace() right son of new node not null!");
        rueck = false;
      } else { // if right son of newNode is null
        // newNode and its subtree are moved into this tree's drawing area before being linked in,
        // since newNode may come from another tree.
        newNode.transferToTreeRek(tree);

        newNode.setFRightSon(getRightSon());
        getRightSon().setFFather(newNode);
        newNode.setFFather(getFather());
        if (getFather() != null) {
          getFather().replaceSon(this, newNode);
        } else {
          tree.setFRoot(newNode);
        }
        rueck = true;
      }
    }
    if (getLeftSon() != null && getRightSon() == null) {
      // only a left son
      if (newNode.getLeftSon() != null) {
        System.err
            .println("TreeNode::deleteAndReplace() left son of new node not null!");
        rueck = false;
      } else {
        newNode.transferToTreeRek(tree);

        newNode.setFLeftSon(getLeftSon());
        getLeftSon().setFFather(newNode);
        newNode.setFFather(getFather());
        if (getFather() != null) {
          getFather().replaceSon(this, newNode);
        } else {
          tree.setFRoot(newNode);
        }
        rueck = true;
      }
    }
    // +no son
    if (getLeftSon() == null && getRightSon() == null) {
      newNode.transferToTreeRek(tree);

      newNode.setFFather(getFather());
      if (getFather() != null) {
        getFather().replaceSon(this, newNode);
      } else {
        tree.setFRoot(newNode);
      }
      rueck = true;
    }
    // On failure no special animation is queued and animRequired stays false.
    animRequired = rueck;
    lineAnimDone = false;
    if (rueck) {
      specialAnims.addElement(wegschieben(newPos));
      specialAnims.addElement(schnurzeln(newPos));
      if (tree.getFRoot() != null) {
        tree.getFRoot().updateShapeRT();
      }
      return true;
    }
    return false;
  }

  /**
   * Aux method moving the item of this node to newPos.
   * @return  a movement transition for node's (this) item
   */
  private Trans wegschieben(DPair newPos) {
    Path p = new Path();
    p.createDistance(getNodeItem().getPos(), newPos, STEPS);
    return new Trans(getNodeItem(), p, Trans.MOVE);
  }

  /** Aux method for father line. The movement of the line whenever a node has
   * been deleted.
   * @see wegschieben()
   */
  private Trans schnurzeln(DPair newPos) {
    Path p[] = new Path[2];
    p[0] = new Path();
    p[1] = new Path();
    fatherLine.getGeometry();
    // The first path moves the node end of the line and the second the father end. The father end
    // starts at the current father's item, which isRoot() still reports even after delete has
    // cleared the future father.
    p[0].createDistance(getNodeItem().getPos(), newPos, STEPS);
    if (isRoot()) {
      p[1].createDistance(getNodeItem().getPos(), newPos, STEPS);
    } else {
      // ------ get father's pos instead
      p[1].createDistance(getFather().getNodeItem().getPos(), newPos, STEPS);
    }
    return new Trans(fatherLine, p, Trans.GEOMETRY);
  }

  /**
   * Moves moveItem to the position of this node (attached!);
   * 
   * @return a movement transition
   */
  protected Trans moveItemHere(NodeItem moveItem) {
    // anmeldung
    if (moveItem.getParent() != tree && moveItem.getParent() != null) {
      // The position is converted through pixel coordinates, from the old parent's area to a pixel
      // and back into the tree's relative units. If either area is not initialised, the item stays
      // with its old parent.
      if (moveItem.getPos() != null) { // if null position vector no
                                       // transformation
        double m_x = moveItem.getPos().value[0];
        double m_y = moveItem.getPos().value[1];
        DrawAttr tmpDA = moveItem.getParent().getDrawAttr();
        if (tmpDA.isInitialised()) {
          int x = tmpDA.getPosX(m_x);
          int y = tmpDA.getPosY(m_y);
          tmpDA = tree.getDrawAttr();
          if (tmpDA.isInitialised()) {
            m_x = tmpDA.getRelPosX(x);
            m_y = tmpDA.getRelPosY(y);
            moveItem.setPosTrans(new DPair(m_x, m_y));
            tree.transferItem(moveItem, Composite.KEEP_HIGH);
          }
        }
      }
    } else if (moveItem.getParent() == null) {
      tree.transferItem(moveItem, Composite.KEEP_HIGH);
    }

    // The target is the future position, so the path is meaningful only after updateShapeRT() has
    // run.
    Path p = new Path();
    p.createDistance(moveItem.getPos(), getFNodePos(), STEPS);
    return new Trans(moveItem, p, Trans.MOVE);
  }

  // ### NODE METHODS ###

  /**
   * Is this a root node?
   */
  public boolean isRoot() {
    return getFather() == null;
  }

  /**
   * Is this node successor or one of its ancestors (checked by walking up
   * from successor)?
   */
  public boolean isAncestorOf(TreeNode successor) {
    if (this == successor) {
      return true;
    }
    if (successor.isRoot()) {
      return false; // reached the root without meeting this node
    }
    return isAncestorOf(successor.getFather());
  }

  /**
   * Returns ancestor.isAncestorOf(this).
   */
  public boolean isSuccessorOf(TreeNode ancestor) {
    return ancestor.isAncestorOf(this);
  }

  /**
   * Returns the symmetrical successor of this node.
   */
  public TreeNode getSymmetricalSuccessor() {
    // case 1: right son != null
    //   ==> leftmost son of right son
    // case 2: right son == null
    //   ==> first father, where father.left == this
    //   ==> null if this node is the largest node of the tree
    return getSymmetricalSuccessor(null);
  }

  /**
   * Internal helper method which is used to make the branch switch algorithm work
   * correctly.
   * @see getSymmetricalSuccessor()
   * The param is only needed to compare from which subtree we came to some other
   * node. This way we avoid descending again into the branch we came from.
   */
  private TreeNode getSymmetricalSuccessor(TreeNode cameFrom) {
	    // A right son equal to cameFrom has already been visited, so the walk keeps climbing. From
	    // the largest node of a left subtree it climbs to the first father reached from its left
	    // side; climbing past the root yields null. Only current links are used.
	    if (getRightSon() != null && getRightSon() != cameFrom) {
	      // go to branch and find leftmost
	      TreeNode current = getRightSon();
	      boolean ready = false;
	      while (!ready) {
	        if (current.getLeftSon() != null) {
	          current = current.getLeftSon();
	        } else {
	          ready = true;
	        }
	      }
	      return current;
	    } else if (getFather() != null) {
	      if (getFather().getLeftSon() == this) {
	        return getFather();
	      } else { // re-entrance to father from right tree
	        return getFather().getSymmetricalSuccessor(this);
	      }
	    } else { // no father nor unvisited right son
	      return null;
	    }
  }

  /**
   * Returns the symmetrical predecessor of this node.
   * 
   * @see getSymmetricalSuccessor()
   * The way to get there is symmetrically equivalent.
   */
  public TreeNode getSymmetricalPredecessor() {
    return getSymmetricalPredecessor(null);
  }

  /**
   * Internal helper method which is used to make the branch switch algorithm
   * work correctly. It is completely equivalent to symmetricalSuccessor.
   * @see #getSymmetricalPredecessor()
   */
  private TreeNode getSymmetricalPredecessor(TreeNode cameFrom) {
	    if (getLeftSon() != null && getLeftSon() != cameFrom) {
	      // go to branch and find rightmost
	      TreeNode current = getLeftSon();
	      boolean ready = false;
	      while (!ready) {
	        if (current.getRightSon() != null) {
	          current = current.getRightSon();
	        } else {
	          ready = true;
	        }
	      }
	      return current;
	    } else if (getFather() != null) {
	      if (getFather().getRightSon() == this) {
	        return getFather();
	      } else { // re-entrance to father from left tree
	        return getFather().getSymmetricalPredecessor(this);
	      }
	    } else { // no father nor unvisited left son
	      return null;
	    }
  }

  /**
   * Replace old son (from left or right) with new.
   */
  private void replaceSon(TreeNode oldSon, TreeNode newSon) {
    // oldSon is matched against the current sons, but the future slot is written. The right slot
    // is checked first, so with oldSon null an empty right slot is filled before an empty left
    // one.
    if (getRightSon() == oldSon) {
      setFRightSon(newSon);
      // father <-- son if !( newSon == null )
      if (newSon != null) {
        newSon.setFFather(this);
      }
    } else if (getLeftSon() == oldSon) {
      setFLeftSon(newSon);
      // father <-- son if !( newSon == null )
      if (newSon != null) {
        newSon.setFFather(this);
      }
    } else { // not found
      System.err.println("TreeNode::replaceSon() old son not found! Not replaced!");
    }
  }

  /**
   * Transfers this node and all its sons to tree in a pre order manner.
   */
  protected void transferToTreeRek(Tree tree) {
    // tree must be set first because transferToTree() converts into this.tree's area. Sons are
    // taken from the current links, right before left.
    this.tree = tree;
    transferToTree();
    if (getRightSon() != null) {
      getRightSon().transferToTreeRek(tree);
    }
    if (getLeftSon() != null) {
      getLeftSon().transferToTreeRek(tree);
    }
  }

  /**
   * Same as {@link alrolia.trees.TreeNode#transferToTreeRek(Tree)}, the timestamp
   * is ignored.
   */
  protected void transferToTreeRek(Tree tree, long timeStamp) {
    transferToTreeRek(tree);
  }

  /**
   * Same as transferToTree(), the timestamp is ignored.
   */
  private void transferToTree(long timeStamp) {
    transferToTree();
  }

  /**
   * Transfer line and node items to this tree.
   * @remark assumption one tree associated with one drawing area upper left is
   *         (0,0)
   */
  private void transferToTree() {
    if (getNodeItem() == null) {
      System.err
          .println("*** TreeNode::transferToTree(): getNodeItem() returns null!");
      return;
    }
    double r_x = getNodeItem().getPos().value[0];
    // real shape x Position
    double r_y = getNodeItem().getPos().value[1];
    // real shape y Position

    // +++ lines
    double la_x = 0.0;
    double la_y = 0.0;
    double le_x = 0.0;
    double le_y = 0.0;
    DrawAttr tmpDA;
    if (fatherLine != null) {
      DPair lGeom[] = fatherLine.getGeometry();
      la_x = lGeom[0].value[0];
      la_y = lGeom[0].value[1];
      le_x = lGeom[1].value[0];
      le_y = lGeom[1].value[1];
      // Coordinates pass through whole pixels of the old area, so they are rounded to pixels. If
      // the area on either side is not initialised, the line stays with its old parent.
      if (fatherLine.getParent() != null && fatherLine.getParent() != tree) {
        // convert the line's coordinates into the tree's area
        tmpDA = fatherLine.getParent().getDrawAttr();
        if (tmpDA.isInitialised()) {
          int ax = tmpDA.getPosX(la_x);
          int ay = tmpDA.getPosY(la_y);
          int ex = tmpDA.getPosX(le_x);
          int ey = tmpDA.getPosY(le_y);
          tmpDA = tree.getDrawAttr();
          if (tmpDA.isInitialised()) {
            la_x = tmpDA.getRelPosX(ax);
            la_y = tmpDA.getRelPosY(ay);
            le_x = tmpDA.getRelPosX(ex);
            le_y = tmpDA.getRelPosY(ey);
            DPair newG[] = { new DPair(la_x, la_y), new DPair(le_x, le_y) };
            fatherLine.setGeometryTrans(newG);
            tree.transferItem(fatherLine, Composite.KEEP_LOW);
          }
        }
      } else if (fatherLine.getParent() == null) {
        // A line without a parent is attached without conversion; one already in this tree is left
        // alone.
        tree.transferItem(fatherLine, Composite.KEEP_LOW);
      }
    } else { // fatherLine == null
      System.err.println("*** TreeNode::transferToTree(): fatherLine is null!");
    }
    //------------------------ lines

    if ((getNodeItem().getParent() != null) && (getNodeItem().getParent() != tree)) {
      // convert the item's position into the tree's area
      tmpDA = getNodeItem().getParent().getDrawAttr();
      // The item is handled the same way as the line: converted through pixels, and left alone if
      // an area is not initialised.
      if (tmpDA.isInitialised()) {
        int x = tmpDA.getPosX(r_x);
        int y = tmpDA.getPosY(r_y);
        if (tree.getDrawAttr().isInitialised()) {
          r_x = tree.getDrawAttr().getRelPosX(x);
          r_y = tree.getDrawAttr().getRelPosY(y);
          getNodeItem().setPosTrans(new DPair(r_x, r_y));
          tree.transferItem(getNodeItem(), Composite.KEEP_HIGH);
        }
      }
    } else if (getNodeItem().getParent() == null) {
      tree.transferItem(getNodeItem(), Composite.KEEP_HIGH);
    }

    //------------------------ nodes
  }

  /**
   * Return animations.
   * @param t vector the transitions are added to
   */
  protected void getTransRek(Vector t) {
    //   lines 
    if (lineAnimDone) {
      /*
       * add the stored line animations and clear them
       */
      for (int i = 0; i < lineAnim.size(); i++) {
        t.addElement(lineAnim.elementAt(i)); // add previous movement
      }
      lineAnim.removeAllElements();
    } else {
      // two paths: line start and line end
      Path p[] = new Path[2];
      p[0] = new Path();
      p[1] = new Path();
      /**
       * Geometry of the line objects
       */
      DPair s_s = new DPair(); // pointing from to node
      DPair s_e = new DPair();
      DPair e_s = new DPair();
      DPair e_e = new DPair();

      // The line's first point moves with this node's item. Its second point starts at the current
      // father's item and ends at the future father's future position. A root's line collapses
      // onto its own node, and nothing is added when neither end moves.
      s_s.set(getNodeItem().getPos());
      s_e.set(getFNodePos());
      // The line reads the current father, so it starts from the drawn shape only while relations
      // are not yet committed.
      if (getFather() != null) {
        e_s.set(getFather().getNodeItem().getPos());
      } else { // getFather() == null
        e_s.set(s_s);
      }
      if (getFFather() != null) {
        e_e.set(getFFather().getFNodePos()); // f.line objects
      } else { // getFFather() == null
        e_e.set(s_e);
      }

      // no animation if the line does not move
      if (!s_s.approx(s_e) || !e_s.approx(e_e)) {
        p[0].createDistance(s_s, s_e, STEPS);
        p[1].createDistance(e_s, e_e, STEPS);
        Trans l_t = new Trans(fatherLine, p, Trans.GEOMETRY);
        t.addElement(l_t);
     }
    }

    //------nodes----------------------


    Path p = new Path();
    DPair n_s = new DPair();
    DPair n_e = new DPair();
    n_s.set(getNodeItem().getPos());
    n_e.set(getFNodePos());

    // no transition needed if the position stays approximately the same
    if (!n_s.approx(n_e)) {
      p.createDistance(n_s, n_e, STEPS);
      Trans n_t = new Trans(getNodeItem(), p, Trans.MOVE);
      t.addElement(n_t);
  }

    /*
     * special side effect animations
     */
    if (specialAnims.size() > 0) {
      if (Alrolia.DEBUGMODE) {
        System.out.println("TreeNode::getTransRek() found "
            + specialAnims.size() + " special animations!");
      }
      // The special animations are one static list, emptied by the first node visited (the future
      // root). Each queued transition is therefore emitted once.
      for (int i = 0; i < specialAnims.size(); i++) {
        t.addElement(specialAnims.elementAt(i));
      }
      specialAnims.removeAllElements(); // cleaning up
    }

    // recursion use fRight/Left sons
    if (getFRightSon() != null) {
      // Recursion follows the future sons. Nodes inserted by the pending operation get their
      // transitions, while a node cut loose by delete is reached only through the special
      // animations.
      getFRightSon().getTransRek(t);
    }
    if (getFLeftSon() != null) {
      getFLeftSon().getTransRek(t);
    }

  }

  /**
   * Stores all pending special animations in Vector t and clears them.
   * Vector <b>t</b> stores {@link alrolia.Trans} objects!
   */
  protected static void getSpecialAnims(Vector t) {
    for (int i = 0; i < specialAnims.size(); i++) {
      t.addElement(specialAnims.elementAt(i));
    }
    specialAnims.removeAllElements(); // cleaning up
  }

  /**
   * Updates father-son relations in recursive manner.
   * @see alrolia.trees.TreeNode#updateRelations()
   */
  protected void updateRelationsRek() {
    // This walks the future sons, so nodes dropped from the future tree keep their old current
    // links.
    updateRelations();
    if (getFLeftSon() != null) {
      getFLeftSon().updateRelationsRek();
    }

    if (getFRightSon() != null) {
      getFRightSon().updateRelationsRek();
    }
  }

  /**
   * Updates the father and son relations for this node (father, left son,
   * right son) to the future ones.
   * @remark outside of the animation mode the father line and the item are
   *         set directly to their future positions.
   */
  protected void updateRelations() {
    DPair fls = Misc.cloneDPair(getFNodePos());
    // f.line objects
    DPair fle;
    if (getFFather() != null) {
      fle = Misc.cloneDPair(getFFather().getFNodePos());
    } else {
      // getFFather() == null
      fle = new DPair(fls.value[0], fls.value[1]);
    }
    DPair geom[] = { fls, fle };

    /**
     * Geometry of the line objects
     */
    DPair fGeom[] = fatherLine.getGeometry();
    // Line and item are snapped to their future geometry only outside animation mode; in animation
    // mode the transitions from getTransRek() move them.
    if (!animMode && (!fGeom[0].approx(geom[0]) || !fGeom[1].approx(geom[1]))) {
      fatherLine.setGeometry(geom);
    }

    // do the same for the node
    if (!animMode && !getNodeItem().getPos().approx(getFNodePos())) {
      getNodeItem().setPos(getFNodePos());
    }

    // still consistent data structure
    animRequired = false;

    // futures become internal data
    father = fFather;
    // After this, current and future links are equal again, and with animRequired cleared the next
    // operation is allowed.
    leftSon = fLeftSon;
    rightSon = fRightSon;
  }

  /**
   * Sets the animation mode.
   * In animation mode updateRelations() does not set line and item positions
   * directly.
   */
  protected static void setAnimMode(boolean b) {
    animMode = b;
  }

  /**
   * STEPS is static, so the new value applies to every Path created afterwards by any node.
   */
  protected static void setSteps(long steps) {
    STEPS = steps;
  }

    /**
     * Relative position for a drawn tree.
     */
  private void setRelPos(DPair relPos) {
    this.relPos = relPos;
  }

  /**
   * Relative position for a drawn tree.
   */
  private void setRelPos(double rx, double ry) {
    relPos.value[0] = rx;
    relPos.value[1] = ry;
  }

  /**
   * Relative position for a drawn tree.
   */
  private DPair getRelPos() {
    return relPos;
  }

  /**
   * Movement of relative position + recursion to sons below.
   */
  private void moveRelPos(DPair deltaPos) {
    moveRelPos(deltaPos.value[0], deltaPos.value[1]);
  }

  /**
   * Movement of relative position + recursion to sons below.
   */
  private void moveRelPos(double dx, double dy) {
    // The shift is applied to the whole subtree along the future sons.
    relPos.value[0] += dx;
    relPos.value[1] += dy;
    if (getFLeftSon() != null) {
      getFLeftSon().moveRelPos(dx, dy);
    }
    if (getFRightSon() != null) {
      getFRightSon().moveRelPos(dx, dy);
    }
  }

  /**
   * Helper method returning the rightmost relative x extent of the nodes
   * of this subtree that lie the given number of levels below this node.
   * Leaves whose item is not high enough to reach that level yield
   * negative infinity.
   */
  public double getRightMax(int level) {
    // Level 0 is this node's own right edge: its relative x plus its item's right distance.
    if (level == 0) {
      return getRelPos().value[0] + getNodeItem().getRightDistance();
    } else {
      if (getFLeftSon() == null && getFRightSon() == null) {
        // An item taller than one level keeps occupying the levels under it. A leaf whose
        // getHeight() is 3 counts for levels 1 and 2 below it, while level 3 returns negative
        // infinity.
        if (getNodeItem().getHeight() - 1 < level) {
          return Double.NEGATIVE_INFINITY;
        }
        return getRelPos().value[0] + getNodeItem().getRightDistance();
      } else {
        double tmp = Double.NEGATIVE_INFINITY;
        if (getFLeftSon() != null) {
          tmp = Math.max(tmp, getFLeftSon().getRightMax(level - 1));
        }
        if (getFRightSon() != null) {
          tmp = Math.max(tmp, getFRightSon().getRightMax(level - 1));
        }
        return tmp;
      }
    }
  }

  /**
   * Helper method returning the leftmost relative x extent of the nodes
   * of this subtree that lie the given number of levels below this node.
   * Leaves whose item is not high enough to reach that level yield
   * positive infinity.
   */
  public double getLeftMin(int level) {
    if (level == 0) {
      return getRelPos().value[0] - getNodeItem().getLeftDistance();
    } else {
      if (getFLeftSon() == null && getFRightSon() == null) {
        if ((getNodeItem().getHeight() - 1) < level) {
          return Double.POSITIVE_INFINITY;
        } else {
          return getRelPos().value[0] - getNodeItem().getLeftDistance();
        }
      } else {
        double tmp = Double.POSITIVE_INFINITY;
        if (getFLeftSon() != null) {
          tmp = Math.min(tmp, getFLeftSon().getLeftMin(level - 1));
        }
        if (getFRightSon() != null) {
          tmp = Math.min(tmp, getFRightSon().getLeftMin(level - 1));
        }
        return tmp;
      }
    }
  }

  /**
   * Counts edges along the future sons: a leaf gives 0, and a node whose only son is a leaf gives
   * 1.
   */
  public int getDepth() {
    if (getFRightSon() == null && getFLeftSon() == null) {
      return 0;
    } else if (getFRightSon() == null && getFLeftSon() != null) {
      return 1 + getFLeftSon().getDepth();
    } else if (getFRightSon() != null && getFLeftSon() == null) {
      return 1 + getFRightSon().getDepth();
    } else {
      return 1 + Math.max(getFRightSon().getDepth(), getFLeftSon().getDepth());
    }
  }

  /**
   * Each node's future position is rootPos plus its relPos. The line is stored from the node to
   * its future father, or as a single point for the root.
   */
  private void updateAbsolutePositions(DPair rootPos) {
    // first update line
    // hint: line is tree node's father line
    if (getFFather() != null) {
      // not root --> set line normally
      fLineStart.set(getFNodePos());
      fLineEnd.set(getFFather().getFNodePos());
    } else {
      // is root --> set trivial
      fLineStart.set(getFNodePos());
      fLineEnd.set(getFNodePos());
    }

    // then recursively update sons and their sons
    if (getFLeftSon() != null) {
      getFLeftSon().setFNodePos(
          rootPos.value[0] + getFLeftSon().getRelPos().value[0],
          rootPos.value[1] + getFLeftSon().getRelPos().value[1]);
      getFLeftSon().updateAbsolutePositions(rootPos);
    }
    if (getFRightSon() != null) {
      getFRightSon().setFNodePos(
          rootPos.value[0] + getFRightSon().getRelPos().value[0],
          rootPos.value[1] + getFRightSon().getRelPos().value[1]);
      getFRightSon().updateAbsolutePositions(rootPos);
    }
  }

  /**
   * Computes the future positions of the whole tree, starting at its
   * (future) root.
   */
  protected void updateShapeRT() {
    // Any node may start the layout. The call climbs future fathers to the future root, which is
    // placed at the user's root position or at (0.5, 0.07) and given relative position (0, 0).
    if (getFFather() == null) {
      // root found
      if (tree.getRootPos() == null) {
        // no root position chosen by the user
        setFNodePos(0.5, 0.06 + MIN_SPACE);
      } else {
        // user puts tree root pos here
        setFNodePos(tree.getRootPos());
      }
      setRelPos(new DPair(0.0, 0.0));
      updateShapeSubTree();
      updateAbsolutePositions(getFNodePos());
    } else {
      // get father and forward message
      getFFather().updateShapeRT();
    }
  }

  /**
   * Calculate relative positions (to root node of updateShapeRT()).
   * 
   */
  private void updateShapeSubTree() {
    // if no successor --> return
    // else place the sons, recurse and shift them apart afterwards
    if (getFLeftSon() == null && getFRightSon() == null) {
      // no move
      return;
    } else if (getFLeftSon() == null && getFRightSon() != null) {
      // A single son is not centered. It is placed beside the father, offset toward its side by
      // its own item's width plus MIN_SPACE/2, one LEVEL_SPACE lower.
      getFRightSon().setRelPos(
          getRelPos().value[0]
              + getFRightSon().getNodeItem().getLeftDistance() + MIN_SPACE / 2.0,
          getRelPos().value[1] + LEVEL_SPACE);
      getFRightSon().updateShapeSubTree();
      return;
    } else if (getFLeftSon() != null && getFRightSon() == null) {
      getFLeftSon().setRelPos(
          getRelPos().value[0]
              - getFLeftSon().getNodeItem().getRightDistance() - MIN_SPACE / 2.0,
          getRelPos().value[1] + LEVEL_SPACE);
      getFLeftSon().updateShapeSubTree();
      return;
    }

    // Each son's subtree is laid out completely before the gap check, so the shifts below move
    // whole finished subtrees through moveRelPos. A son's relative position is built on the
    // father's, so all relative positions are measured from the future root, not from the direct
    // father.
    getFLeftSon().setRelPos(
        getRelPos().value[0]
            - getFLeftSon().getNodeItem().getRightDistance() - MIN_SPACE / 2.0,
        getRelPos().value[1] + LEVEL_SPACE);
    getFLeftSon().updateShapeSubTree();
    getFRightSon().setRelPos(
        getRelPos().value[0]
            + getFRightSon().getNodeItem().getLeftDistance() + MIN_SPACE / 2.0,
        getRelPos().value[1] + LEVEL_SPACE);
    getFRightSon().updateShapeSubTree();
    // keep at least MIN_SPACE between both subtrees on every level below
    int tiefe = getDepth();
    double min_space = Double.POSITIVE_INFINITY;
    // The loop stops at i == 2 because the sons themselves need no check. The left son's right
    // edge sits at the father's x minus MIN_SPACE/2 and the right son's left edge at x plus
    // MIN_SPACE/2, so they are exactly MIN_SPACE apart by construction. Only the levels 1 to
    // tiefe-1 below the sons are compared.
    for (int i = tiefe; i > 1; i--) {
      double r_min = getFRightSon().getLeftMin(i - 1);
      double l_max = getFLeftSon().getRightMax(i - 1);
      // r_min is finite or positive infinity and l_max is finite or negative infinity, so the
      // difference is never NaN. A level that only one side reaches yields positive infinity and
      // never forces a shift.
      if (min_space > r_min - l_max) {
        min_space = r_min - l_max;
      }
    }
    
    if (min_space < MIN_SPACE) {
      // Each subtree moves by half the shortfall. A closest gap of 0.004 gives delta_x 0.006, so
      // the right side shifts by +0.003 and the left by -0.003, leaving exactly MIN_SPACE.
      double delta_x = MIN_SPACE - min_space;
      getFRightSon().moveRelPos(delta_x / 2.0, 0.0);
      getFLeftSon().moveRelPos(-delta_x / 2.0, 0.0);
    }

    // center children's pos. below father
    double f_x = getRelPos().value[0];
    double rel_mitte = (getFLeftSon().getRelPos().value[0] + getFRightSon()
        .getRelPos().value[0]) / 2.0;
    // The sons' first offsets depend on their own item widths, so after spreading, the pair is
    // shifted together to put their midpoint under the father. Differences below 0.0001 are
    // ignored.
    double d_x = f_x - rel_mitte;
    if (Math.abs(d_x) > 0.0001) {
      getFRightSon().moveRelPos(d_x, 0.0);
      getFLeftSon().moveRelPos(d_x, 0.0);
    }
  }
}
