package alrolia.io;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import alrolia.Alrolia;
import alrolia.CompPanel;
import alrolia.Composite;
import alrolia.CompositeProperties;
import alrolia.DPair;
import alrolia.Item;
import alrolia.Path;
import alrolia.PlineObj;
import alrolia.Recordable;
import alrolia.TextObj;
import alrolia.Trans;
import alrolia.TransStub;
import alrolia.annotate.AnnotationLineObj;
import alrolia.annotate.AnnotationOvalObj;
import alrolia.annotate.AnnotationPlineObj;
import alrolia.annotate.AnnotationRectObj;
import alrolia.dom.DomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns recorded transition frames into animation elements inside the DOM document. All of the
 * work runs from the constructor.
 */
class DealTrans   
{
  Document doc;
  private Vector trans;
  private Vector redundance = new Vector();
  private PlayerScheduler Player_Scheduler;
  private DealCompoProperties Deal_Compo_Properties;
  private xmlFormat xml_format;
  private String modus;

  /**
   * Builds the whole output right away. Each call appends animation elements to the elements
   * already in doc, so do not run it twice on the same document.
   */
  public DealTrans(Document doc, Vector trans, Vector pas,PlayerScheduler Player_Scheduler, DealCompoProperties Deal_Compo_Properties,  xmlFormat xml_format,String modus)
    {
      this.doc = doc;
      this.trans = trans;
      this.modus = modus;
      this.Player_Scheduler=Player_Scheduler;
      this.Deal_Compo_Properties=Deal_Compo_Properties;
      this.xml_format=xml_format;

      start();
    }

  /**
   * Exports a recorded animation (.jea) to SVG (modus "svg") or to a VML/HTML+TIME page (any other
   * modus): java alrolia.io.AlroliaSvg in.jea out.svg, java alrolia.io.AlroliaVml in.jea out.html.
   * The scene is the recording's CompPanels at time 0, in creation order; the first one names the
   * root element and gives its size (400x400 if it was never shown).
   */
  static void export(String[] args, String modus) throws Exception
    {
      if(args.length != 2)
	{
	  System.out.println("Usage: java alrolia.io."+(modus.equals("svg") ? "AlroliaSvg in.jea out.svg" : "AlroliaVml in.jea out.html"));
	  return;
	}
      Alrolia2Animation anim = AlroliaPlayer.readAnimation(args[0]);
      Alrolia.setPlayerMode(true);
      PlayerScheduler ps = new PlayerScheduler(anim, null);
      ps.jumpToTime(0);

      Vector panels = new Vector();
      for(Enumeration e = anim.recordableTable.elements() ; e.hasMoreElements();)
	{
	  Object o = e.nextElement();
	  if(o instanceof CompPanel)
	    {
	      int n = 0;
	      while(n < panels.size() && number((CompPanel)panels.elementAt(n)) < number((CompPanel)o))
		n++;
	      panels.insertElementAt(o, n);
	    }
	}
      CompPanel first = (CompPanel)panels.firstElement();
      Dimension size = first.getDrawAttr().getDimension();
      if(size == null)
	size = new Dimension(400, 400);

      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      xmlFormat format;
      if(modus.equals("svg"))
	format = new AlroliaSvg(doc, size.width, size.height);
      else
	format = new AlroliaVml(doc, size.width, size.height);
      Element root = format.createRootElement(first.getName().replace('.','_'));
      DealCompoProperties dcp = null;
      for(int n=0; n<panels.size(); n++)
	{
	  dcp = new DealCompoProperties((CompositeProperties)((CompPanel)panels.elementAt(n)).getProperties(), format);
	  dcp.DealingLayers(doc, root);
	}
      new DealTrans(doc, anim.transitionAccessStream, anim.propertyAccessStream, ps, dcp, format, modus);

      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      Writer out = new OutputStreamWriter(new FileOutputStream(new File(args[1])), "UTF-8");
      if(modus.equals("svg"))
	t.transform(new DOMSource(doc), new StreamResult(out));
      else
	{
	  // the page's head and script panel are comments around the content in a <root> element
	  format.createTamplate(doc);
	  t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	  StringWriter page = new StringWriter();
	  t.transform(new DOMSource(doc), new StreamResult(page));
	  out.write(page.toString().replace("<!--","").replace("-->","").replace("<root>","").replace("</root>",""));
	}
      out.close();
    }

  // creation order: the running number that ends a recordable's name
  private static int number(Recordable r)
    {
      String name = r.getName();
      int n = name.length();
      while(n > 0 && Character.isDigit(name.charAt(n-1)))
	n--;
      return Integer.parseInt(name.substring(n));
    }

  /**
   * Key frames with neither transitions nor delta frames are skipped as a whole.
   */
  private void start()
    {
      TasKeyFrame tmp;

      for(Enumeration e = trans.elements() ; e.hasMoreElements();)
	{
	  tmp=(TasKeyFrame)e.nextElement();
	  if(tmp.trans.length >0 || !tmp.deltaFrames.isEmpty()){
	    expandTasKeyFrame(tmp);
	  }
	}
    }

  /**
   * The key frame's own transitions go first, then each delta frame's added transitions in list
   * order.
   */
  private void expandTasKeyFrame(TasKeyFrame taskeyframe)
    {
      TasDeltaFrame tmp;
      TransStub[] my_transstub = taskeyframe.trans;
      dealTransstub(my_transstub);

      Vector my_deltaframes = taskeyframe.deltaFrames;

      if(!my_deltaframes.isEmpty())
	{  
	  for(Enumeration e = my_deltaframes.elements() ; e.hasMoreElements();)
	    {
	      tmp=(TasDeltaFrame)e.nextElement();

	      if(tmp.addTrans.length > 0)
		{
		  dealTransstub(tmp.addTrans);
		}
	    }
	}
    }

  //change the order in the list: absolute transitions with modifier 2 or 701 are moved to the end
  private TransStub[] change_order_in_list(TransStub[] my_transstub)
    {
      // Absolute transitions with modifier 2 or 701 are filled in from the back, so they end up in
      // reverse order. All others keep their order, shifted forward. Example: [A, B(2), C, D(701)]
      // gives [A, C, D, B]. The length never changes.
      TransStub trans;
      int lgth=my_transstub.length;
      int count=0;

      TransStub[] transstub=new TransStub[lgth];

      for(int i=0;i<lgth;i++)
	{
	  trans = my_transstub[i];
	  // The cast to AbsoluteTrans is only reached after isAbsolute() is true.
	  if(!trans.isAbsolute())
	    transstub[i-count]=trans;
	  else if(((AbsoluteTrans)trans).getModifier()==2 || ((AbsoluteTrans)trans).getModifier()==701)
	    {
	      transstub[lgth-1-count]=trans;
	      count++;
	    }
	  else
	    transstub[i-count]=trans;			
	}
      return transstub;
    }


  /**
   * Dots in names become underscores so they match the element ids in doc.
   */
  private void dealTransstub(TransStub[] my_transstub)
    {
      TransStub[] transstub;

      int transitionmode;

      TransStub trans;
      AbsoluteTrans abstrans;
      Attribute att;
      String id;
      String trans_id;
      Item  animatable_object;
      Recordable recordable;
      Element latest;
      Element anim_color;
      Element anim_visibility;
      Element anim_fill;
      Vector colorin=new Vector();
      Vector attlist=new Vector();

      transstub = change_order_in_list(my_transstub);

      // A second pass takes the transitions of items that a composite operation of the same frame
      // has only just created.
      for (int pass=0; pass<2; pass++)
      for (int i=0; i<transstub.length; i++)
	{
	  trans = transstub[i];
	  recordable = trans.getRecordable();
	  id=recordable.getName().replace('.','_');
	  trans_id=id+(trans.toString()).replace('.','_');
	  // The redundancy check runs only when the element exists, thanks to short-circuit
	  // evaluation. A transition skipped for a missing element is not marked as seen and can still
	  // be handled on a later call.
	  latest=new DomHelper().find_element(doc,"id",id);

	  /*****check if the item has been created and the transition is not redundant ******/
	  if (latest==null || trans_is_redundance(trans) )
	    {
	      continue;  //jump to the next transition in case the object was not created yet
	    }
	  else
	      if (trans.isAbsolute())
		{
		  abstrans = (AbsoluteTrans)trans;
		  attlist = null;
                 
		  //get the attribute list from each transition (to extract the timestamps and after that the paths)					 
		  attlist=abstrans.getAttributeList();
                  

		  // Each modifier expects a particular attribute value type: Boolean for 0 and 600, Color
		  // for 3 and 601, and a Vector of points for 700.
		  transitionmode = abstrans.getModifier();

		  switch(transitionmode)
		    {
		    case 0:  
		      {
			att = null;
			boolean is_visible=true;
			for(int n=0; n<attlist.size();n++)
			  {
			    att = (Attribute)attlist.elementAt(n);

			    anim_visibility = xml_format.createAnimationVisibility(((Boolean)att.value).booleanValue(),att.time);
                  
			    // insertBefore with a null reference node appends the element as the last child.
			    latest.insertBefore(anim_visibility,null);
			  }
			break;
		      }



		      /**** SET POSITION    ********/   
                        
		    case 1:
		      {
			animatable_object = abstrans.getObj();

			// check if the object to be animated is a Polyline- Object
			if(recordable instanceof AnnotationPlineObj){
			  deal_Att_ADD_Points(abstrans,latest,(AnnotationPlineObj) recordable);
			}
			else if(recordable instanceof AnnotationLineObj ){
			  deal_Att_ADD_Points(abstrans, latest,(AnnotationLineObj)recordable);
			}
			else{
			  deal_Att_Set_Pos(abstrans,latest,trans_id);
			}
			break;
		      }
                        

		      /****SET SIZE*******/
                    
		    case 2:
		      {
			deal_Att_Set_Size(abstrans,latest,trans_id);
			break;
		      }

                    

		      /**** SET LINECOLOR  and FILLCOLOR*******/
                        
		    case 3:
		      {
			att = null;
			for(int n=0; n<attlist.size();n++)
			  {
			    // Cleared for every attribute, so each color element carries exactly one color.
			    colorin.clear();
			    att = (Attribute)attlist.elementAt(n);

			    colorin.add(ColorHelper.RGB((Color)att.value,false));
			    anim_color = xml_format.creatAnimationColor(colorin, abstrans.getObj(),att.time,1L,"1");

			    latest.insertBefore(anim_color,null);
			  }
			break;
		      }

		    case 600:
		      {
			att = null;
			for(int n=0; n<attlist.size();n++)
			  {
			    att = (Attribute)attlist.elementAt(n);

			    anim_visibility=xml_format.fillColor(((Boolean)att.value).booleanValue(),att.time,abstrans.getObj());

			    latest.insertBefore(anim_visibility,null);
			  }
			break;                                      
		      }
                        
		    case 601:
		      {
			att = null;
			for(int n=0; n<attlist.size();n++)
			  {
			    colorin.clear();
			    att = (Attribute)attlist.elementAt(n);
			    if (att.value == null) continue; // a null fill colour has no rgb value

			    colorin.add(ColorHelper.RGB((Color)att.value,false));

			    anim_fill=xml_format.creatAnimationFillcolor(colorin,att.time,1L,"1");
			    latest.insertBefore(anim_fill,null);                        
			  }
			break;
		      }

		      /*****COMPO - OP   ****/

		    case 200:
		      {
			deal_Att_COMP_OP(abstrans,latest, id);
			break;
		      }
                     
		      /******  TEXTOP  *****/

		    case 500:
		      {   
			xml_format.SetText(abstrans.getAttributeList(),latest,id);
			break;
		      }
                    

			  
		      /*************/

		    case 700:
		      {
			deal_Att_set_Points(abstrans,latest,(PlineObj)recordable);
			break;
		      }



		    case 701:
		      {        
			// "svg" writes one element per distinct timestamp. Other modes write a single element
			// covering first to last. modus must not be null.
			if(modus.equals("svg"))
			  deal_Att_ADD_Points(abstrans,latest,(PlineObj)recordable);
			else
			  deal_Att_ADD_Points_v(abstrans,latest,(PlineObj)recordable);
			break;
		      }

		    case 950:
		      {
			deal_Att_ADD_Points(abstrans,latest,(AnnotationLineObj)recordable);
			break;
		      }

                                               
		    case 952:
		      {
			xml_format.OwnerEvent(abstrans,latest,id);
			break;
		      }
                        
                       
		    case 953:
		      {
			xml_format.OwnerLineEvent(abstrans.getAttributeList(),latest,id);
			break;
		      }
                    
		    default:
		      break;



		    }
		}
	      else if ((new DomHelper().find_element(doc,"id",(trans.getObj().getName().replace('.','_')) + (trans.toString()).replace('.','_')))==null   && ((Trans)trans).getModifier()!=Trans.NOTHING)
                    {			
		      //deal all non-absolute transitions
		      Trans my_trans = (Trans) trans;
		      Path my_path = my_trans.getPath();
		      transitionmode=my_trans.getModifier();
		      animatable_object = my_trans.getObj();
		      AchievePath my_Achieve;
                        

		      // With a path list, the number of paths is passed as the geometry index; a single
		      // path passes -1.
		      if(my_path==null)		  
			{
			  Path[] my_pathlist = my_trans.getPathList(); //get the resulting paths from the transition

			  my_Achieve = new AchievePath(my_pathlist);

			  createAnimation(my_trans,my_Achieve.getAttributeList(),my_Achieve.getduration(),my_pathlist.length,latest);
			}     
		      else
			{
			  my_Achieve = new AchievePath(my_path);
			  createAnimation(my_trans,my_Achieve.getAttributeList(),my_Achieve.getduration(),-1,latest);
			}
                        
		    }
	}
    }    


  /**
   * Each attribute value encodes an item, an operation and a layer, which are read through
   * Composite. Null values are logged and skipped.
   */
  private void deal_Att_COMP_OP(AbsoluteTrans absTrans,Element latest, String comp_id)
  {

    Vector attrList = absTrans.getAttributeList();
    String child_id;
    int att_length = attrList.size();
    Element child = null;

    for (int i=0; i<att_length; i++)
      {
	Attribute attr = (Attribute)attrList.elementAt(i);             

	if (attr.value != null)
	  {    
	    Item tmp=Composite.getItem(attr.value);
	    child_id=tmp.getName().replace('.','_');
	    // The child is searched only below the composite's own element.
	    child=new DomHelper().find_element(latest,"id",child_id);
	    switch (Composite.getOperation(attr.value))
	      {
	      case 200:
		{
		  if(child==null)
		    {
		      try {
			// Moves the player to the add time so the new child's initial properties are read as
			// they were then (a transition enters the recording, and the replay, at its recording
			// time: the frame after its first attributes; so at the later of the two). If the jump
			// fails, it is logged and creation still goes ahead.
			Player_Scheduler.jumpToTime(Math.max(attr.time,absTrans.getRecordingTime()));
		      } catch(Exception e) {  
			System.out.println("Jump to Time not successful: " + e);
		      }

		      //create the item and set its initial properties, ADD CHILD operation takes place
		      Deal_Compo_Properties.CreateObjects(tmp,Composite.getLayer(attr.value),doc,latest,attr.time);
		    }
		  break;
		}

	      case 201:
		{
		  // Removing the child does not delete its element. It only hides it from attr.time on.
		  if(child!=null)
		    {
		      Element anim_visibility = xml_format.createAnimationVisibility(false,attr.time);
		      child.insertBefore(anim_visibility,null);
		    }
		  break;
		}
					
	      case 202://set z-index


		xml_format.z_index_low(latest,attr.time,comp_id,child_id);
		break;

	      case 203:
		xml_format.z_index_raise(latest,attr.time,comp_id,child_id);
		break;
	      }

	  }                
	else
	  System.out.println("#"+i+" ["+attr.time+"]: (null)");
      }
  }

        
  /**
   * Writes one animation element per change of timestamp. Only consecutive equal times collapse:
   * times 10, 10, 20 give two elements, at 10 and at 20. The timestamp list stays empty and the
   * duration is 0.
   */
  private void deal_Att_ADD_Points(AbsoluteTrans absTrans,Element latest, PlineObj obj)
  {
    Vector attrList = absTrans.getAttributeList();
    int att_length = attrList.size();
    Vector values = new Vector();
    Vector Timestamp =new Vector();
        
    //initialize the first timestamp, the last timestamp, the timestamp used before, the next timestamp coming
    long firstTimeStamp =0;
    long lastTimeStamp=0;
    // Starting at -1 makes the first non-null attribute always emit, unless its own time is -1.
    long tmp_before=-1, tmp_after = -1;
    long animate_duration=0;

    for (int i=0; i<att_length; i++)
      {
	Attribute attr = (Attribute)attrList.elementAt(i);              
                
	if (attr.value != null)
	  {  
	    tmp_after = attr.time;
	    if(i==0)	firstTimeStamp = attr.time ;              	//get the first timestamp
	    if(i==(att_length-1))		lastTimeStamp = attr.time;	//get the last timestamp


	    //create animation elements for every different pair of timestamps (case of Points 'fixed')
	    if(tmp_after != tmp_before)
	      {
		try {
		  Player_Scheduler.jumpToTime(Math.max(attr.time,absTrans.getRecordingTime()));
		} 
		catch(Exception e) { System.out.println(e);}

		// Points are read from the object after the jump, not from attr.value.
		values.addElement(obj.getPoints());
		tmp_before = tmp_after;
		latest.insertBefore(xml_format.creatFreeHandAnimation(attr.time, values, Timestamp,0, obj),null);
		values.clear();
	      }           

	  }
	else
	  System.out.println("#"+i+" ["+attr.time+"]: (null)");
      }
  }
    
    
  /**
   * Gathers every distinct consecutive timestamp into one element. Example: times 100, 100, 250
   * give two point sets, stamps [100, 250] and a duration of 150.
   */
  private void deal_Att_ADD_Points_v(AbsoluteTrans absTrans,Element latest, PlineObj obj)
  {
    Vector attrList = absTrans.getAttributeList();
    int att_length = attrList.size();
    Vector values = new Vector();
    Vector Timestamp =new Vector();
        
    //initialize the first timestamp, the last timestamp, the timestamp used before, the next timestamp coming
    long firstTimeStamp =0;
    long lastTimeStamp=0;
    long tmp_before=-1, tmp_after = -1;
    long animate_duration=0;

        
    for (int i=0; i<att_length; i++)
      {
	Attribute attr = (Attribute)attrList.elementAt(i);              
                
	if (attr.value != null)
	  {  
	    tmp_after = attr.time;
	    // If the first or last attribute value is null, the matching stamp stays 0, and the
	    // duration then comes from that 0.
	    if(i==0)	firstTimeStamp = attr.time ;              	//get the first timestamp
	    if(i==(att_length-1))		lastTimeStamp = attr.time;	//get the last timestamp


	    //collect the points for every different timestamp
	    if(tmp_after != tmp_before)
	      {
		try {
		  Player_Scheduler.jumpToTime(Math.max(attr.time,absTrans.getRecordingTime()));
		} 
		catch(Exception e) { System.out.println(e);}

		values.addElement(obj.getPoints());

		Timestamp.addElement(new Long(attr.time));
		tmp_before = tmp_after;
	      }
	  }
	else
	  System.out.println("#"+i+" ["+attr.time+"]: (null)");
      }
      
    animate_duration=lastTimeStamp-firstTimeStamp;
    latest.insertBefore(xml_format.creatFreeHandAnimation(firstTimeStamp, values, Timestamp,animate_duration, obj),null);
  }

    

    
    
    
  /**
   * Same collection as the single-element polyline variant, but for line annotations.
   */
  private void deal_Att_ADD_Points(AbsoluteTrans absTrans,Element latest, AnnotationLineObj obj)
  {
    Vector attrList = absTrans.getAttributeList();
    int att_length = attrList.size();
    Vector values = new Vector();
    Vector Timestamp =new Vector();
        
    //initialize the first timestamp, the last timestamp, the timestamp used before, the next timestamp coming
    long firstTimeStamp =0;
    long lastTimeStamp=0;
    long tmp_before=-1, tmp_after = -1;
    long animate_duration=0;


    for (int i=0; i<att_length; i++)
      {
	Attribute attr = (Attribute)attrList.elementAt(i);              

	if (attr.value != null)
	  {  
	    tmp_after = attr.time;
	    if(i==0)	firstTimeStamp = attr.time ;              	//get the first timestamp
	    if(i==(att_length-1))		lastTimeStamp = attr.time;	//get the last timestamp


	    //collect the points for every different timestamp
	    if(tmp_after != tmp_before)
	      {
		try {
		  Player_Scheduler.jumpToTime(Math.max(attr.time,absTrans.getRecordingTime()));
		} 
		catch(Exception e) { System.out.println(e);}

		values.addElement(obj.getPoints());

		Timestamp.addElement(new Long(attr.time));
		tmp_before = tmp_after;
	      }
	  }           

	else
	  System.out.println("#"+i+" ["+attr.time+"]: (null)");
      }

    animate_duration=lastTimeStamp-firstTimeStamp;
    latest.insertBefore(xml_format.creatFreeHandAnimation(firstTimeStamp, values, Timestamp,animate_duration, obj),null);
  }

    
  /**
   * Only the first attribute is used. An empty list makes firstElement() throw.
   */
  private void deal_Att_set_Points(AbsoluteTrans absTrans,Element latest, PlineObj obj)
  {
    Vector attrList = absTrans.getAttributeList();
    Attribute attr=(Attribute) attrList.firstElement();
    Vector value=(Vector)attr.value;
    Vector values = new Vector();
    values.add(value);
    Vector Timestamp =new Vector();
    long firstTimeStamp =attr.time;
    long animate_duration=0;
    latest.insertBefore(xml_format.creatFreeHandAnimation(firstTimeStamp, values, Timestamp,animate_duration, obj),null);
  }
    

    

  /**
   * The size before the first change is captured first. An empty attribute list makes
   * firstElement() throw.
   */
  private void deal_Att_Set_Size(AbsoluteTrans absTrans,Element latest, String id)
  {
    Vector attrList = absTrans.getAttributeList();       
               
    //initialize the first timestamp, the last timestamp, the timestamp used before, the next timestamp coming
    long firstTimeStamp =((Attribute) attrList.firstElement()).time;
        

    Item obj=absTrans.getObj();;
    if(obj instanceof AnnotationRectObj||obj instanceof AnnotationOvalObj){
      // For rectangle and oval annotations whose visible element begins exactly at the first
      // stamp, the object is read at that stamp instead of 1 ms earlier. Timestamps are
      // milliseconds, matching the "ms" suffix. Those present from the start have no such element.
      Element vis=DomHelper.find_element_at_first_hierarchy(latest,"values","visible");
      if(vis!=null && vis.getAttribute("begin").equals(firstTimeStamp+"ms"))
	Player_Scheduler.jumpToTime(firstTimeStamp);
      else
	Player_Scheduler.jumpToTime(firstTimeStamp - 1);
    }
    else
      Player_Scheduler.jumpToTime( firstTimeStamp -1); 

    DPair current =obj.getSize();

    int att_length = attrList.size();
    Vector values = new Vector();
    Vector Timestamp =new Vector();
    long lastTimeStamp=0;
    long tmp_before=-1, tmp_after = -1;
    long animate_duration=0;

    for (int i=0; i<att_length; i++)
      {
	Attribute attr = (Attribute)attrList.elementAt(i);              

	if (attr.value != null)
	  {  
	    tmp_after = attr.time;
	    if(i==0)	firstTimeStamp = attr.time ;              	//get the first timestamp
	    if(i==(att_length-1)){		
	      lastTimeStamp = attr.time;	//get the last timestamp
	    }

	    //collect the sizes for every different timestamp
	    if(tmp_after != tmp_before)
	      {
		try {
		  Player_Scheduler.jumpToTime(Math.max(attr.time,absTrans.getRecordingTime()));
		} 
		catch(Exception e) { System.out.println(e);}

		// Text objects take their size from the recorded value rather than from the object after
		// the jump.
		if(obj instanceof TextObj){
		  values.addElement((DPair) attr.value);
		} else {
		  values.addElement(obj.getSize());
		}
		Timestamp.addElement(new Long(attr.time));
		tmp_before = tmp_after;
	      }
	  }
	else
	  {
	    System.out.println("#"+i+" ["+attr.time+"]: (null)");
	  }
      }
    animate_duration=lastTimeStamp-firstTimeStamp;
    xml_format.SetSize(values,latest,obj,id,firstTimeStamp,animate_duration,current,Timestamp);
  }

  private void deal_Att_Set_Pos(AbsoluteTrans absTrans,Element latest, String id)
  {
    DPair currentpos ;
    DPair currentsize;

    Vector attrList = absTrans.getAttributeList();

    //initialize the first timestamp, the last timestamp, the timestamp used before, the next timestamp coming
    long firstTimeStamp =((Attribute) attrList.firstElement()).time;
        
    Item obj=absTrans.getObj();
        
    // Position and size are read 1 ms before the first change, so they hold the starting state.
    Player_Scheduler.jumpToTime( firstTimeStamp -1); 

    currentpos=obj.getPos();
    currentsize=obj.getSize();


    long lastTimeStamp=0;


    int att_length = attrList.size();
    Vector values = new Vector();
    Vector Timestamp =new Vector();
    long tmp_before=-1, tmp_after = -1;
    long animate_duration=0;

    for (int i=0; i<att_length; i++)
      {
	Attribute attr = (Attribute)attrList.elementAt(i);              

	if (attr.value != null)
	  {  
	    tmp_after = attr.time;
	    if(i==0)	firstTimeStamp = attr.time ;              	//get the first timestamp
	    if(i==(att_length-1)){		
	      lastTimeStamp = attr.time;	//get the last timestamp
	    }
	    //collect the positions for every different timestamp
	    if(tmp_after != tmp_before)
	      {
		try {
		  Player_Scheduler.jumpToTime(Math.max(attr.time,absTrans.getRecordingTime()));
		}
		catch(Exception e) { System.out.println(e);}

		values.addElement(obj.getPos());
		Timestamp.addElement(new Long(attr.time));
		tmp_before = tmp_after;
	      }
	  }
	else
	  {
	    System.out.println("#"+i+" ["+attr.time+"]: (null)");
	  }
      }


    animate_duration=lastTimeStamp-firstTimeStamp;
    xml_format.SetPos(values,latest,obj,id,firstTimeStamp,animate_duration,currentpos,currentsize,Timestamp);
  }

  private void createAnimation(Trans trans, Vector my_Attlist, long duration, int geometrie_index, Element latestElement)
  {
    Element newElement;
    long begin;
    Item animatable_object;
    int transitionmode;	
    String base_id;
    String repeatCount;
      
 
    repeatCount = getRepeatCount(trans);

    begin = trans.getRecordingTime();
    // Jumping to 1 ms before the start means getSize() for a resize returns the size before the
    // transition.
    Player_Scheduler.jumpToTime(begin- 1);

    animatable_object = trans.getObj();
    base_id = (animatable_object.getName().replace('.','_'))+ (trans.toString()).replace('.','_');
 
    transitionmode = trans.getModifier();
  
    // Modifier 2 is motion, 4 is resize, 8 is color, 6 is fill, 7 is geometry. Any other modifier
    // gets a bare "t:ANIMATE" element.
    switch(transitionmode)
      {
      case 2:
	{
	  newElement =xml_format.creatAnimationMotion(my_Attlist,animatable_object,begin,duration, repeatCount);
	  break;
	}
      case 4:
	{
	  newElement =xml_format.createAnimationResize();
	  break;
	}
      case 8:
	{
	  newElement=xml_format.creatAnimationColor(my_Attlist, animatable_object,begin,duration, repeatCount);
	  break;
	}
      case 6:
	{
	  newElement=xml_format.creatAnimationFillcolor(my_Attlist,begin,duration, repeatCount);
	  break;
	}
      
      case 7:
	{
	  newElement=xml_format.createGeometrieAnimation(my_Attlist,geometrie_index,animatable_object,latestElement,begin,duration, repeatCount);
	  break;   
	}
      default:
	newElement=doc.createElement("t:ANIMATE");
	break;
      }
    //if the animation does not represent a Resize transition
    if(transitionmode!=4)
      {
	newElement.setAttribute("id",base_id);
	int n;
	Element first=null;
	NodeList nodelist =latestElement.getChildNodes();

	// The new element goes before the first element child, ahead of earlier animations. With no
	// element child, first stays null and it is appended.
	for(n=0;n<nodelist.getLength();n++)
	  if(nodelist.item(n).getNodeType()==Node.ELEMENT_NODE)
	    {
	      first=(Element)nodelist.item(n);
	      break;
	    }

	latestElement.insertBefore(newElement,first);

      }

    // if the animation represents a Resize transition
    else
      {
	DPair current = animatable_object.getSize();

	// Resize elements are placed and given their id by xml_format rather than here.
	xml_format.fulfilAnimationResize(my_Attlist, latestElement ,newElement,base_id,animatable_object,begin,duration,current, repeatCount);
      }
  }

  private String getRepeatCount(Trans trans)
  {
    boolean my_looping;
    String repeatCount = "1";

    my_looping =  trans.isLooping(); 
      
    // Looping transitions repeat "indefinite"; all others play once.
    if(my_looping)
      repeatCount="indefinite";

    return repeatCount;
  }
    
     /* checks if the transition was already handled : accept every transition only once */
  private boolean trans_is_redundance(Object trans)
  {
    boolean is_Re=false;
    Object tmp;
    for(Enumeration e = redundance.elements(); e.hasMoreElements() && !is_Re ;)
      {
	tmp=e.nextElement();
	if(trans.equals(tmp))
	  {
	    is_Re=true;
	    break;
	  }
      }
    if(!is_Re)
      redundance.addElement(trans);

    return is_Re;
  }
}
