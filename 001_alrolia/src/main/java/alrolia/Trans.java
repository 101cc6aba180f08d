package alrolia;

import java.awt.Color;
import java.io.Serializable;

/**
 * Trans represents a Transformation to be applied to a graphical object <em>obj</em>.
 * A transformation consists of a <em>modifier</em> and a <em>path</em>.
 * The <em>modifier</em> specifies which object attribute will be changed by a transformation.
 * Supported modifiers are:
 * <ul>
 * <li> MOVE: repositioning of an object
 * <li> RESIZE: changes the dimensions of an object
 * <li> FILLCOLORCHANGE: changes the fill color of a graphical object
 * <li> COLORCHANGE: changes the stroke/draw color of a graphical object
 * <li> GEOMETRY: changes the geometry points of an object
 * <li> CUSTOM: passes interpolated values to Item::setCustomTrans(..)
 * <li> NOTHING: only runs the path without changing the object
 * </ul>
 * The <em>path</em> holds a number of Segments.
 * The path is synchronized to <em>Alrolia.drawSync</em>, the time elapsed since the
 * first process() call. At process() we compare <em>drawSync</em> to the segments in
 * <em>path</em> and get the interpolated values for drawing.
 */

public class Trans implements Serializable, TransStub {

  /**
   * On deserialization field initializers do not run, so the transient fields (message outputs,
   * handler, loop and frame counters, lastSync) come back as null, 0 or false.
   */
  static final long serialVersionUID = -3387882801697854042L;
  
  // -> Messages
  protected transient LibMsgOutput out = new LibMsgOutput(this);
  protected transient LibMsgOutput warn = new LibMsgOutput(this,0);
  protected transient LibMsgOutput err = new LibMsgOutput(this,1);
  //<-

  // -> CONSTANTS(defaults)
  public final static int MOVE             = 2;
  public final static int RESIZE           = 4;
  public final static int NOTHING          = 5;
  public final static int FILLCOLORCHANGE  = 6;
  public final static int GEOMETRY         = 7;
  public final static int COLORCHANGE      = 8;
  
  public final static int CUSTOM           = 9;
  
  public final static boolean LOOP = false;
  public final static int LOOPCOUNT = 0;
  /**
   * Possible modifiers are move, resize, colorchange, ... (-><a href=Item.html#mode constants mode</a>).
   */
  public final static int MODIFIER = MOVE; 
  public final static boolean SYNCEVENTDISPATCH = false;
  // <-
  private Item obj;
  private long objID;
  private Path path = null;
  private Path[] pathList = null; // for modifier==GEOMETRY
  private int modifier;
  private int subType = 0;
  
  // internal needed only at process():
  private transient int currentFrame;
  /**
   * Counts completed loop wraps; dispatchEvent() compares it to loopCount.
   */
  private transient int currentLoop;

  // Events

  /** is called whenever a transition or a loop pass is finished */
  private transient TransHandler transHandler = null;
  private boolean loop;
  private boolean syncEventDispatch;
  private int loopCount;
  private Object clientData;

  // additional variables for recording and timefreezing:
  private long recordingTime = -1;
  // when recording this transformation: timeSync at recording start 
  // otherwise: recordingTime = -1 (momentary transition)

  private long recordTimeSync = -1;
  
  protected long firstSync = -1;
  // Alrolia.timeSync at first process() call

  protected transient boolean lastSync; 
  // false on startup; true once the last segment has been returned

  // pathlist handling
  private Segment segmentPointer = null;
  /**
   * Holds one pointer per pathList entry, in the same order.
   */
  private Segment[] segmentPtrList = null; // only if pathList!=null

  // TRANS EVENT DISPATCHER
  private static TransEvDispatcher dispatcher = null;

  /**
   * Create  a transformation with path == null to change location.
   */
  public Trans() {
    this(null,(Path)null,MOVE);
  }
  
  /**
   * Create a transformation with a path of modifier <em>mode</em>.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier) {
    this(obj,path,modifier,LOOP); // no transhandler
  }


  /**
   * Create a transformation with a path of modifier <em>mode</em> and local callback-function.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,TransHandler transHandler) {
    this(obj,path,modifier,transHandler,null);
  }


  /**
   * Create a transformation with a path of modifier <em>mode</em> and 
   * automatic dispatching of events in alrolia thread
   * or multithreaded (asynchron to alrolia thread).<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @param syncEventDispatch Synchron: event dispatching in alrolia thread
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,TransHandler transHandler
               ,boolean syncEventDispatch) {
    this(obj,path,modifier,transHandler,null,syncEventDispatch);
  }

  /**
   * Create a transformation with a path of modifier <em>mode</em>.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,boolean loop) {
    this(obj,path,modifier,loop,LOOPCOUNT);
  }


  /**
   * Create a transformation with a path of modifier <em>mode</em> and local callback-function.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @param clientData callback data
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,TransHandler transHandler,Object clientData) {
    this(obj,path,modifier,LOOP,LOOPCOUNT,transHandler,clientData);
  }



  /**
   * Create a transformation with a path of modifier <em>mode</em> and local callback-function.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @param clientData callback data
   * @param syncEventDispatch Synchron: event dispatching in alrolia thread
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,TransHandler transHandler,Object clientData
               ,boolean syncEventDispatch) {
    this(obj,path,modifier,LOOP,LOOPCOUNT,transHandler,clientData,syncEventDispatch);
  }



  /**
   * Create a transformation with a path of modifier <em>mode</em>.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @param loopCount number of loops (0=endless) only useful if loop==true
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,boolean loop,int loopCount) {
    this(obj,path,modifier,loop,loopCount,null,null); // no callback
  }

  /**
   * Create a transformation with a path of modifier <em>mode</em> and local callback-function.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @param loopCount number of loops (0=endless) only useful if loop==true
   * @param transHandler gets callback whenever trans. is finished
   * @param clientData callback data
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,boolean loop,int loopCount
               ,TransHandler transHandler,Object clientData) {
    this(obj,path,modifier,loop,loopCount,transHandler,clientData,SYNCEVENTDISPATCH);
  }



  /**
   * Create a transformation with a  CUSTOM modifier.
   * The path's value-interpolation can then be used in Item::setCustomTrans(..)
   * for user-defined transformations!<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier, has to be CUSTOM ( -><a href=Item.html#mode constants mode</a>)
   * @param subType custom sub type -> see Item::setCustomTrans(...)
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,int subType) {
    this(obj,path,modifier,subType,LOOP); // no loop
  }


  /**
   * Create a CUSTOM transformation with a path of modifier <em>subType</em>.<p>
   * The path's value-interpolation can then be used in Item::setCustomTrans(..)
   * for user-defined transformations!
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier, has to be CUSTOM ( -><a href=Item.html#mode constants mode</a>)
   * @param subType custom sub type -> see Item::setCustomTrans(...)
   * @param loop True: transform is looping
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,int subType,boolean loop) {
    this(obj,path,modifier,subType,loop,LOOPCOUNT);
  }


  /**
   * Create a CUSTOM transformation with a path of modifier <em>subType</em>.<p>
   * The path's value-interpolation can then be used in Item::setCustomTrans(..)
   * for user-defined transformations!
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier, has to be CUSTOM ( -><a href=Item.html#mode constants mode</a>)
   * @param subType custom sub type -> see Item::setCustomTrans(...)
   * @param loop True: transform is looping
   * @param loopCount number of loops (0=endless) only useful if loop==true
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,int subType,boolean loop,int loopCount) {
    this(obj,path,modifier,subType,loop,loopCount,null,null,SYNCEVENTDISPATCH);
  }


  /**
   * Create a CUSTOM transformation with a path of modifier <em>subType</em>.<p>
   * The path's value-interpolation can then be used in Item::setCustomTrans(..)
   * for user-defined transformations!
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier, has to be CUSTOM ( -><a href=Item.html#mode constants mode</a>)
   * @param subType custom sub type -> see Item::setCustomTrans(...)
   * @param transHandler gets callback whenever transformation is finished
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,int subType,TransHandler transHandler) {
    this(obj,path,modifier,subType,LOOP
         ,transHandler);
  }


  /**
   * Create a CUSTOM transformation with a path of modifier <em>subType</em>.<p>
   * The path's value-interpolation can then be used in Item::setCustomTrans(..)
   * for user-defined transformations!
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier, has to be CUSTOM ( -><a href=Item.html#mode constants mode</a>)
   * @param subType custom sub type -> see Item::setCustomTrans(...)
   * @param loop True: transform is looping
   * @param transHandler gets callback whenever transformation is finished
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,int subType,boolean loop
               ,TransHandler transHandler) {
    this(obj,path,modifier,subType,loop,LOOPCOUNT,transHandler,null,SYNCEVENTDISPATCH);

  }

  /**
   * Create a CUSTOM transformation with a path of modifier <em>subType</em>.<p>
   * The path's value-interpolation can then be used in Item::setCustomTrans(..)
   * for user-defined transformations!
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier, has to be CUSTOM ( -><a href=Item.html#mode constants mode</a>)
   * @param subType custom sub type -> see Item::setCustomTrans(...)
   * @param loop True: transform is looping
   * @param loopCount number of loops (0=endless) only useful if loop==true
   * @param transHandler gets callback whenever transformation is finished
   * @param clientData Object that is passed back on callback
   * @param syncEventDispatch Synchron: event dispatching in alrolia thread
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,int subType,boolean loop,int loopCount
               ,TransHandler transHandler,Object clientData
               ,boolean syncEventDispatch) {
    // The full constructor, including reset(), runs before the modifier is checked, so the
    // AlroliaError is thrown after initialisation.
    this(obj,path,modifier,loop,loopCount,transHandler,clientData,syncEventDispatch);
    // subType is read only for CUSTOM, where it is passed to setCustomTrans.
    this.subType = subType;
    if (modifier!=CUSTOM) { // modifier has to be custom!!!
      throw new AlroliaError("Wrong Trans constructor used: "
                          +"Use this only with `CUSTOM' modifier!"
                          +" Please consult documentation!");
    }
  }

  /**
   * Create a transformation with a path of modifier <em>mode</em>.<p>
   * @param obj Item to be transformed
   * @param path a Path ( -><a href=Path.html>Path</a>)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @param loopCount number of loops (0=infinite/endless) only useful if loop==true
   * @param transHandler gets callback whenever trans. is finished
   * @param clientData callback data
   * @param syncEventDispatch when transformation is finished dispatch Event synchron in ALROLIA/AWT thread
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path path,int modifier,boolean loop,int loopCount
               ,TransHandler transHandler,Object clientData
               ,boolean syncEventDispatch) {
    // The first Trans creates one dispatcher thread; every later instance shares it through the
    // static field.
    if (dispatcher==null) {
      dispatcher = new TransEvDispatcher();
    }
    // Without a path the constructor stops here, and obj, modifier and all other fields keep their
    // defaults.
    if (path==null) {
      warn.pstr("Trans(..)","No parameter path passed");
      return;
    }
    // GEOMETRY always goes through getNextList(), so a single path is wrapped into a one-element
    // list. The path field is set as well.
    if (modifier==GEOMETRY) { // wrap path into a single-element pathList
      pathList = new Path[1];
      pathList[0] = path;
    }
    this.obj = obj;
    if (obj!=null) {
      objID=obj.getID();
    }
    this.path = path;
    this.modifier = modifier;
    this.loop = loop;
    this.loopCount = loopCount;
    setTransHandler(transHandler);
    setClientData(clientData);
    this.syncEventDispatch = syncEventDispatch;
    reset();
  }


  /**
   * Create a transformation with a pathList of modifier <em>mode</em>.<p>
   * previously a GEOMETRY-transform: use Trans(Item obj,Path path,int modifier) in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier) {
    this(obj,pathList,modifier,false);
  }


  /**
   * Create a transformation with a pathList of modifier <em>mode</em> and local callback-function.<p>
   * previously a GEOMETRY-transform: use 
   * Trans(Item obj,Path path,int modifier,TransHandler transHandler) in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,TransHandler transHandler) {
    this(obj,pathList,modifier,transHandler,null);
  }

  /**
   * Create a transformation with a pathList of modifier <em>mode</em>
   * and automatic dispatching of events in alrolia thread
   * or multithreaded (asynchron to alrolia thread).<p>
   * previously a GEOMETRY-transform: use 
   * Trans(Item obj,Path path,int modifier,
   * TransHandler transHandler,boolean syncEventDispatch)
   * in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @param syncEventDispatch Synchron: event dispatching in alrolia thread
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,TransHandler transHandler
               ,boolean syncEventDispatch) {
    this(obj,pathList,modifier,transHandler,null,syncEventDispatch);
  }




  /**
   * Create a transformation with a pathList of modifier <em>mode</em>.<p>
   * previously a GEOMETRY-transform: use
   * Trans(Item obj,Path path,int modifier,boolean loop) in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,boolean loop) {
    this(obj,pathList,modifier,loop,LOOPCOUNT);
  }


  /**
   * Create a transformation with a pathList of modifier <em>mode</em> and local callback-function.<p>
   * previously a GEOMETRY-transform: use
   * Trans(Item obj,Path path,int modifier,TransHandler transHandler,Object clientData) 
   * in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @param clientData callback data
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,TransHandler transHandler
               ,Object clientData) {
    this(obj,pathList,modifier,LOOP,LOOPCOUNT,transHandler,clientData);
  }



  /**
   * Create a transformation with a pathList of modifier <em>mode</em> and local callback-function.<p>
   * previously a GEOMETRY-transform: use
   * Trans(Item obj,Path path,int modifier,TransHandler transHandler
   * ,Object clientData,boolean syncEventDispatch)
   * in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param transHandler gets callback whenever transformation is finished
   * @param clientData callback data
   * @param syncEventDispatch Synchron: event dispatching in alrolia thread
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,TransHandler transHandler
               ,Object clientData,boolean syncEventDispatch) {
    this(obj,pathList,modifier,LOOP,LOOPCOUNT,transHandler,clientData,syncEventDispatch);
  }


  /**
   * Create a transformation with a pathList of modifier <em>mode</em>.<p>
   * previously a GEOMETRY-transform: use
   * Trans(Item obj,Path path,int modifier,boolean loop,int loopCount) 
   * in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @param loopCount #loops (0=end);(mode=GEOMETRY) only useful if loop==true
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,boolean loop,int loopCount) {
    this(obj,pathList,modifier,loop,loopCount,null,null);
  }


  /**
   * Create a transformation with a pathList of modifier <em>mode</em> and local callback-function.<p>
   * previously a GEOMETRY-transform: use
   * Trans(Item obj,Path path,int modifier,boolean loop,int loopCount,TransHandler transHandler
   * ,Object clientData) 
   * in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @param loopCount #loops (0=end);(mode=GEOMETRY) only useful if loop==true
   * @param transHandler gets callback whenever transformation is finished
   * @param clientData callback data
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,boolean loop,int loopCount
               ,TransHandler transHandler,Object clientData) {
      this(obj,pathList,modifier,loop,loopCount,transHandler,clientData,SYNCEVENTDISPATCH);


  }

  /**
   * Create a transformation with a pathList of modifier <em>mode</em> and local callback-function.<p>
   * previously a GEOMETRY-transform: use
   * Trans(Item obj,Path path,int modifier,boolean loop,int loopCount,TransHandler transHandler
   * ,Object clientData,boolean syncEventDispatch) 
   * in that case
   * @param obj Item to be transformed
   * @param pathList multiple pathes defining geometry points,...)
   * @param modifier Modifier ( -><a href=Item.html#mode constants mode</a>)
   * @param loop True: transform is looping
   * @param loopCount #loops (0=end);(mode=GEOMETRY) only useful if loop==true
   * @param transHandler gets callback whenever transformation is finished
   * @param clientData callback data
   * @param syncEventDispatch when transformation is finished dispatch Event synchron in ALROLIA/AWT thread
   * @see Path
   * @see Trans
   * @see Item
   */
  public Trans(Item obj,Path[] pathList,int modifier,boolean loop,int loopCount
               ,TransHandler transHandler,Object clientData
               ,boolean syncEventDispatch) {
    if (dispatcher==null) {
      dispatcher = new TransEvDispatcher();
    }
    // Returns before any field is set; the instance keeps its defaults.
    if (pathList==null) {
      warn.pstr("Trans(..)","No parameter pathList passed.");
      return;
    }
    // An empty list also leaves all fields at their defaults.
    if (pathList.length<1) {
      warn.pstr("Trans(..)","pathList has length 0.");
      return;
    }
    // check if all pathes are same length
    long len = pathList[0].getAnimLengthMs();
    for (int i=1;i<pathList.length;i++) {
      if (pathList[i].getAnimLengthMs()!=len) {
        warn.pstr("Trans(..)","Pathes have different length.");
        return;
        
      }
    }
    // These modifiers animate through getNext() on a single path. With several paths only the
    // first is used and the rest are ignored.
    if (pathList.length>1) {
      // exceptions (modes that don't support pathlist at the moment):
      switch (modifier) {
      case MOVE: 
      case RESIZE: 
      case FILLCOLORCHANGE: 
      case COLORCHANGE:
        warn.pstr("Trans(...)","Selected mode doesn't support multiple pathes.");
        path = pathList[0];
        break;
      default:
        break;
      }
    }
    this.obj = obj;
    if (obj!=null) {
        objID = obj.getID();
    }
    if (path==null && modifier!=GEOMETRY) {
      path = pathList[0];
    }
    this.pathList = pathList;
    this.modifier = modifier;
    this.loop = loop;
    this.loopCount = loopCount;
    setTransHandler(transHandler);
    setClientData(clientData);
    this.syncEventDispatch = syncEventDispatch;
    reset();
  }


  /**
   * Reset playback state; segment pointers are fetched anew on the next process().
   */
  public synchronized void reset() {
    currentFrame = 0;
    currentLoop = 0;
    // -1 makes the next process() take Alrolia.timeSync as the new start.
    firstSync = -1;
    lastSync = false;
    // Segment pointers are fetched lazily in getNext()/getNextList(), so reset() does not touch
    // the paths.
    segmentPointer = null; // do NOT fetch first trans at reset()
    segmentPtrList = null;
  }

  /**
   * get next transformation.
   */
  private synchronized DTuple getNext() {
    if (segmentPointer==null) {
      // no nextSegmentPointer yet, fetch first one
      segmentPointer = path.getFirstSegment();
    }
    // DO FIND next appropriate segment
    while (segmentPointer.accTime<Alrolia.drawSync) {
      segmentPointer = path.getNextSegment();
      if (segmentPointer==null) {
        break;
      }
    }

    // End of path reached. When looping with passes left, the path restarts and firstSync and drawSync both shift
    // by one animation length: with length 1000, drawSync 1230 becomes 230 and firstSync grows by
    // 1000. This call interpolates the first segment without skipping ahead.
    if (segmentPointer==null) { // EOT 
      if (loop && (loopCount<=0 || currentLoop+1<loopCount)) {
        segmentPointer=path.getFirstSegment();
        currentLoop++;
        firstSync=firstSync+path.getAnimLengthMs();
        Alrolia.drawSync -= path.getAnimLengthMs();
      } else {
        // Without looping, the first call past the end returns the exact final value once and
        // leaves before notifying the handler. Only the following call notifies and returns null.
        if (!lastSync) {  // return interpolated: last segment
          lastSync=true;
          if (loop) {
            currentLoop++;
          }
          return (path.getLastSegment()).interpolateLast();
        }
      }
      // The handler runs at every loop wrap and, without looping, once on the call after the final
      // value. With syncEventDispatch it runs in this thread while the Trans lock is held;
      // otherwise the dispatcher thread calls it later.
      if (transHandler!=null) { // dispatch Event in alrolia thread or in separate thread
        out.pobj("getNext","syncEventDispatch",syncEventDispatch);
        if (syncEventDispatch) {
          dispatchEvent();
        } else {
          dispatcher.postEvent(this);
        }
      }
    }
    // A looping path with passes left was refetched above, so getNext() returns null only after
    // the last pass and process() keeps returning true until then.
    if (segmentPointer==null) { // EOT  Alrolia::timeSync Alrolia::drawSync
      obj.markChanged();
      return null; 
    } else {
      return segmentPointer.interpolate();
    }
  }

  /**
   * get next GEOMETRY transformation.
   */
  private synchronized DTuple[] getNextList() {
    if (segmentPtrList==null) {
      segmentPtrList = new Segment[pathList.length];
    }
    // Entry 0 is null both before the first fetch and after path 0 has run out. In either case
    // every pointer restarts at its first segment and is advanced again below.
    if (segmentPtrList[0]==null) {
      // no nextSegmentPointers yet, fetch first ones
      for (int i=0;i<pathList.length;i++) {
        segmentPtrList[i] = pathList[i].getFirstSegment();
      }
    }
    for (int i=0;i<pathList.length;i++) {
      // All paths were checked at construction to share one animation length, so path 0 alone
      // decides the end for the whole list. Once path 0 runs out, the remaining paths are not
      // advanced in this call.
      while (segmentPtrList[i].accTime<Alrolia.drawSync) {
        segmentPtrList[i] = pathList[i].getNextSegment();
        if (segmentPtrList[i]==null) {
          break;
        }
      }
      if (segmentPtrList[0]==null) {
        break;
      }
    }
    if (segmentPtrList[0]==null) { // EOT 
      if (loop && (loopCount<=0 || currentLoop+1<loopCount)) {
        for (int i=0;i<pathList.length;i++) {  
          segmentPtrList[i] = pathList[i].getFirstSegment();
        }
        currentLoop++;
        firstSync = firstSync+pathList[0].getAnimLengthMs();
        Alrolia.drawSync -= pathList[0].getAnimLengthMs();
      } else {
        // As in getNext(): the final values of all paths are returned once, and the handler is not
        // notified on this call.
        if (!lastSync) {  // return interpolated: last segment
          lastSync=true;
          if (loop) {
            currentLoop++;
          }
          DTuple[] lastTuple = new DTuple[pathList.length];
          for (int i=0;i<pathList.length;i++) {
            lastTuple[i] = (pathList[i].getLastSegment()).interpolateLast();
          }
          return lastTuple;
        }
      }
      if (transHandler!=null) { // dispatch Event in alrolia thread or in separate thread
        out.pobj("getNext","syncEventDispatch",syncEventDispatch);
        if (syncEventDispatch) {
          dispatchEvent();
        } else {
          dispatcher.postEvent(this);
        }
      }
    }
    // A looping list with passes left was refetched above, so the list ends here only after its last pass.
    if (segmentPtrList[0]==null) { // EOT  Alrolia::timeSync Alrolia::drawSync
      obj.markChanged();
      return null; 
    } else {
      DTuple[] tuplelist = new DTuple[pathList.length];
      for (int i=0;i<pathList.length;i++) {
        tuplelist[i] = segmentPtrList[i].interpolate();
      }
      return tuplelist;
    }
  }
  
  /**
   * Dispatches a TransEvent.
   */
  public void dispatchEvent() {
    // lastLoop is currentLoop >= loopCount. With loopCount 3 it is false after wraps 1 and 2 and
    // true from wrap 3 on. Without looping currentLoop stays 0, so it is true only when loopCount
    // is 0 or less.
    transHandler.transFinished(this,(currentLoop>=loopCount),clientData);
  }
  
  /**
   * Set custom callback/eventhandler for trans event.
   */
  public void setTransHandler(TransHandler transHandler) {
    // Setting a handler restarts playback from the next process() call.
    reset();
    this.transHandler = transHandler;
  }

  /**
   * Set custom callback/eventhandler client data.
   */
  public void setClientData(Object clientData) {
    // Setting client data also restarts playback.
    reset();
    this.clientData = clientData;
  }
  /**
   * get Item to transform.
   */
  public Item getObj() {
    return obj;
  }

  /**
   * get Recordable to transform.
   */
  public Recordable getRecordable() {
    return obj;
  }
  
  /**
   * get transformation modifier.
   */
  public int getModifier() {
    return modifier;
  }

  public Object getClientData() {
    return clientData;
  }
  
  /**
   * Process the transformation.
   */
  public boolean process() {
    DTuple tuple;
    if (obj==null) {
      fetchObject();
    }
    // The first call fixes the start time. recordTimeSync keeps it so sync() can return to it
    // after reset() has cleared firstSync.
    if (firstSync==-1) {
      firstSync=Alrolia.timeSync;
      recordTimeSync=firstSync;
      if (Alrolia.DEBUGMODE) {
        System.out.println("Trans::("+getObj()+") first sync@"+firstSync);
      }
    }
    // Alrolia.drawSync is shared static state, so it must be set here before getNext() reads and
    // possibly rewinds it. Example: a first call at timeSync 5000 followed by a call at 5300 gives
    // drawSync 300.
    Alrolia.drawSync = Alrolia.timeSync - firstSync;
    // NOTHING leaves the object untouched. Every other modifier flags it as changed, even on the
    // call that reaches the end.
    if (getModifier()!=NOTHING) {
      obj.propertiesChanged();
    }
    switch (getModifier()) {
    case MOVE:  
      tuple = getNext();
      if (tuple!=null) {
        // The MOVE path must yield DPair tuples, or the cast fails.
        obj.setPosTrans((DPair)tuple);
      } else {
        if (Alrolia.DEBUGMODE) {
          System.out.println("Trans::timeSync="+Alrolia.timeSync+", "
                             +"drawSync="+Alrolia.drawSync + " EOT");
        }
        return false;} /* EOT */
      break;
    case RESIZE: 
      tuple = getNext();
      if (tuple!=null) {
        obj.setSizeTrans((DPair)tuple);
      } else {
        return false;} /* EOT */
      break;
    // obj must be a GraphItem here, or the cast throws ClassCastException.
    case FILLCOLORCHANGE: { // animate color
      tuple = getNext();
      if (tuple!=null) {
        ((GraphItem)obj).setFillColorTrans(new Color((float)tuple.value[0]
                                                     ,(float)tuple.value[1]
                                                     ,(float)tuple.value[2]));
      } else {
        return false;} /* EOT */
      break;
    }
    case COLORCHANGE: { // animate color
      tuple = getNext();
      if (tuple!=null) {
        // Color(float,float,float) needs each component in 0.0 to 1.0 and throws
        // IllegalArgumentException otherwise. The interpolated path values are passed unchanged.
        obj.setColorTrans(new Color((float)tuple.value[0],(float)tuple.value[1]
                                    ,(float)tuple.value[2]));
      } else {
        return false;} /* EOT */
      break;
    }
    case GEOMETRY: {
      DTuple[] tupleList = getNextList();
      if (tupleList!=null) {
        // Each geometry path must yield DPair tuples. The pair order matches pathList order.
        DPair pairList[] = new DPair[tupleList.length];
        for (int i=0;i<tupleList.length;i++) {
          pairList[i] = (DPair)tupleList[i];
        }
        obj.setGeometryTrans(pairList);
      } else {
        return false;} /* EOT */
      break;
    }
    case CUSTOM: {
      tuple = getNext();
      if (tuple!=null) {
        obj.setCustomTrans(subType,tuple);
      } else {
        return false;} /* EOT */
      break;
    }
    // Only advances time and fires handler events; the tuple itself is discarded.
    case NOTHING: { // only advance along the path
      tuple = getNext();
      if (tuple!=null) {
      } else {
        return false;
      }
      break;
    }
    // Any modifier value not listed ends the transformation at once.
    default: warn.pstr("process"
                ,"Modifier "+getModifier()+" not supported.");
      return false;
    } // switch (getModifier())
    return true;
  }
  
  /**
   * getObject after fetching it via UID when transform is assigned to an item.
   */
  private void fetchObject() {
    // Resolves obj from objID, which was taken from the item at construction. An Error is thrown
    // if nothing has that ID, and a result that is not an Item fails the cast.
    obj = (Item)Alrolia.findRecordable(objID);
    if (obj==null) {
      throw new Error("Trans::fetchObject() Item to animate not found!");
    }
  }
  
  /**
   * set recording time: (recording startup time of transformation)
   */
  public void setRecordingTime(long timeSync) {
    recordingTime = timeSync;
  }
  
  /**
   * get recording time: (recording startup time of transformation)
   */
  public long getRecordingTime() {
    return recordingTime;
  }

  /**
   * true: transform is looping
   */
  public boolean isLooping() {
    return loop;
  }

  
  /**
   * return length of transformation in milliseconds;
   * returns Long.MAX_VALUE if trans isLooping()
   */
  public long getLengthMs() {
    // A looping transform reports Long.MAX_VALUE and prints a message, whatever its loopCount.
    if (isLooping()) {
      System.err.println("Trans::getLengthMs() Can't calculate time"
                        +" for looping transition!");
      return Long.MAX_VALUE;
    }
    if (getModifier()==GEOMETRY) {
      // loopCount counts only when positive: a 1500 ms path with loopCount 3 gives 4500 ms, while
      // 0 or less gives one pass.
      if (loopCount>0) {
        return pathList[0].getAnimLengthMs()*loopCount;
      } else {
        return pathList[0].getAnimLengthMs();
      }
    }
    if (loopCount>0) {
      return path.getAnimLengthMs()*loopCount;
    } else {
      return path.getAnimLengthMs();
    }
  }

  /**
   * synchronise transition to recording startup time anew
   */
  public void sync(long lastPrListTime) {
    // reset() clears firstSync, so it is restored to the recording start just after.
    reset();
    firstSync = recordTimeSync;
    // Moves a looping transform forward by whole passes. Example: recordTimeSync 1000, timeSync
    // 4500 and a 1000 ms path give 3 passes, firstSync 4000 and drawSync 500. The animation length
    // must be non-zero for this division.
    if (isLooping()) {
      if (getModifier()==GEOMETRY) {
        long animL = pathList[0].getAnimLengthMs();
        int thisLoop = (int)((Alrolia.timeSync - firstSync) / animL);
        firstSync += thisLoop*animL;
      } else {
        long animL = path.getAnimLengthMs();
        int thisLoop = (int)((Alrolia.timeSync - firstSync) / animL);
        firstSync += thisLoop*animL;
      }
    }
    // process() keeps this firstSync because it is no longer -1, and redraws at the resynced
    // position.
    process();
  }

  /**
   * getTime of first process(): syncing ticks or -1
   */
  public long getFirstSync() {
    return firstSync;
  }


  /**
   * getTime of recording
   */
  public long getRecordTimeSync() {
    return recordTimeSync;
  }
  
    /**
     * returns false if position of obj is relative, else true
     */
    public final boolean isAbsolute() {
	return false;
    }    

    /**
     * returns true if "this" is an obsolete object
     */
    public final boolean isObsolete() {
	return false;
    }

  
    /**
     * returns obj's path
     */
    public Path getPath() {
        return path;
    }

    public Path[] getPathList() {
        return pathList;
    }

    public int getLoopCount() {
        return loopCount;
    }
}
