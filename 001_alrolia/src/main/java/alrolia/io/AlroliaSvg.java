package alrolia.io;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import alrolia.DPair;
import alrolia.DTuple;
import alrolia.GraphObj;
import alrolia.Item;
import alrolia.Obj;
import alrolia.OvalObj;
import alrolia.PlineObj;
import alrolia.PolygonObj;
import alrolia.TextObj;
import alrolia.annotate.AnnotationLineObj;
import alrolia.annotate.AnnotationOvalObj;
import alrolia.annotate.AnnotationPlineObj;
import alrolia.annotate.AnnotationPointerObj;
import alrolia.annotate.AnnotationRectObj;
import alrolia.dom.DomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p> Adapter class implementing the xmlFormat interface. It formats the objects of the
 *     Alrolia recording format as SVG elements and animations.</p>
 */

public class AlroliaSvg implements xmlFormat
{   
    //Marker attribute
    static final int OpenMarkerStart=100;
    static final int OpenMarkerEnd=101;
    static final int FillMarkerStart=102;
    static final int FillMarkerEnd=103;
    public static final int SETTEXT	= 200;
    public static final int RAISE	= 201;
    public static final int LOW	= 202;
    public static final int OWNER_L_E = 203;
    public static final int OWNER_E = 204;

    /**
     * This small value replaces zero sizes before they are used as divisors or scale factors.
     */
    final double zero=1.E-6;
    private String strokewidth;
    private Document doc;
    private double width_root;
    private double height_root;
    private String transform="";
    private String transform_obj="";
    private double x_=0,y_=0;
    private DecimalFormat df;//Format doubles
    private DecimalFormat df2;//Format doubles

   /**
    * Exports a recorded animation to SVG: java alrolia.io.AlroliaSvg in.jea out.svg
    */
   public static void main(String[] args) throws Exception {
     DealTrans.export(args,"svg");
   }

   public AlroliaSvg (Document doc1, double width, double height){
     doc=doc1;
     width_root=width;
     height_root=height;
     //Decimal format
     df=new DecimalFormat("0.000000",new DecimalFormatSymbols(Locale.US));
     df2=new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
   }

  /********************************************************************************
  											DOCUMENT ROOT
  *********************************************************************************/
  /**
   * Creates Root Element in XML document.
   * @param ID ID is used to simple reference the Element in the XML document.
   * @return Element as Root Element in the XML document.
   */
   public Element createRootElement(String ID){
      Element newElement = null;
      newElement=doc.createElement("svg");
      //Set Attributes to the Root Element
      newElement.setAttribute("id",ID);
      newElement.setAttribute("width",""+width_root);
      newElement.setAttribute("height",""+height_root);
      // The namespace declarations are written as plain attributes, so serialized output declares
      // SVG and XLink.
      newElement.setAttribute("xmlns","http://www.w3.org/2000/svg");
      newElement.setAttribute("xmlns:xlink","http://www.w3.org/1999/xlink");
      //Set the onload function for scripting
      newElement.setAttribute("onload","getSVGDoc(evt)");
      //Create Attribute for the Line pointers
      newElement.insertBefore(createMarker(OpenMarkerStart),null);
      newElement.insertBefore(createMarker(OpenMarkerEnd),null);
      newElement.insertBefore(createMarker(FillMarkerStart),null);
      newElement.insertBefore(createMarker(FillMarkerEnd),null);
      //Create JavaScript Block
      newElement.insertBefore(createJavaScript("text/javascript"),null);
      //Apppend the root Element
      doc.insertBefore(newElement,null);
      return newElement;
   }

 /*********************************************************************************
    											Structural
 **********************************************************************************/

	 /**
    * Create Group Element.
    *
    * @param style is normal the stylesheet, which is shared by group members.
    *  this include the most svg attributes, for example fill,stroke-width,..etc.
    * @param ID ID is used to simple reference the Element in the XML document.
    * @param at Time stamp.
    * @param anim_visibility Animation for visibility.
    * @return Element as group of the latestElement
    */

   public Element createGroup(String style, String ID,long at,Element anim_visibility,Element latestElement){
    Element newElement=null;
    newElement=doc.createElement("g");
 	  newElement.setAttribute("id",ID);
    // The transform comes from the last getStyleMutual call.
    newElement.setAttribute("transform",transform);
	  newElement.setAttribute("style",style);
	  //create animation for visibility
 	  if(at>0)
 	   newElement.insertBefore(anim_visibility,null);
 	   latestElement.insertBefore(newElement,null);
    return newElement;
   }

  /********************************************************************************
  										  Alrolia GraphObj Module
  *********************************************************************************/
   /**
    * Create Rect svg element.
    * Create new Element for one recangle Object in the Alrolia Object tree.
    * @param obj_id is value represent the ID of the recording object in the
    *  alrolia recording file.
    * @param fillcolor is vlaue represent the color of filling.
    * @param strokecolor is value represent the border color of the button.
    * @param filled (String) is vlaue represent wether the button should be
    *  colored or not.
    * @param vml_style_mutual (String) value represents the attribute
    *  style,which will include mutual attributes.
    * @param at Time stamp of backward animation.
    * @param anim_visibility Backward animation for visibility.
    * @return Element as reference to the new generated rectanle Element.
    */

   public Element createRect(String obj_id,String fillcolor, String strokecolor,String filled,String vml_style_mutual,long at,Element anim_visibility,Element latestElement){
   	 Element newElement=null;
 	 // Only the exact string "false" removes the fill.
 	 if (filled.equals("false")) fillcolor="none";
 	 newElement=doc.createElement("rect");
 	 newElement.setAttribute("id",obj_id);
 	 newElement.setAttribute("transform",transform);
 	 newElement.setAttribute("style",vml_style_mutual);
 	newElement.setAttribute("fill",fillcolor);
	 newElement.setAttribute("stroke",strokecolor);
 	 newElement.setAttribute("stroke-width",strokewidth);
     newElement.setAttribute("width",""+width_root);
     newElement.setAttribute("height",""+height_root);
     //create animation for visibility
     if(at>0)
 	   	newElement.insertBefore(anim_visibility,null);
	 latestElement.insertBefore(newElement,null);
   	 return newElement;
   }

  /********************************************************************************
  										       Alrolia GraphObj Module
  *********************************************************************************/
   /**
    * Create Oval Element.
    *
    * @param obj_id ID is used to simple reference the Element in the XML document.
    * @param fillcolor is option for graph objects and indicate a filling parameter of the Element.
    * @param strokecolor stroke color of the Element.
    * @param filled if set true, the Element will be filled.
    * @param vml_style_mutual is a predefined attribute styles which will be
    * shared by all the element in the XML document.
    * @param at the value of time stamp
    * @param anim_visibility anim_visibility is an animation Element for visibility.
    * @return Reference on the created Oval Element.
    */
   public Element createOval(String obj_id,String fillcolor, String strokecolor,String filled,String vml_style_mutual,long at,Element anim_visibility,Element latestElement){
    Element newElement=null;
    if (filled.equals("false")) fillcolor="none";
    newElement=doc.createElement("ellipse");
    newElement.setAttribute("id",obj_id);
    newElement.setAttribute("transform",transform);
    newElement.setAttribute("style",vml_style_mutual);
    newElement.setAttribute("fill",fillcolor);
    newElement.setAttribute("stroke",strokecolor);
    newElement.setAttribute("stroke-width",strokewidth);
    // The radii are half the unit box. The transform from getStyleMutual scales and centres them.
    newElement.setAttribute("rx",""+(width_root/2.0));
    newElement.setAttribute("ry",""+(height_root/2.0));
    //create animation for visibility
    if(at>0)
      newElement.insertBefore(anim_visibility,null);
    latestElement.insertBefore(newElement,null);
    return newElement;
   }

  /********************************************************************************
  										 Alrolia GraphObj Module
  *********************************************************************************/
   /**
    * Create arc Element. Arcs are not supported by this adapter.
    *
    * @param obj_id ID is used to simple reference the Element in the XML document.
    * @param fillcolor is option for graph objects and indicate a filling parameter of the Element.
    * @param strokecolor stroke color of the Element.
    * @param filled (String) is vlaue represent wether the button should be
    *   colored or not.
    * @param vml_style_mutual is a predefined attribute styles which will be
    * shared by all the element in the XML document.
    * @param angles is DPair which represent start angle and opening angle.
    * @param at the value of time stamp.
    * @param anim_visibility is a animation Element for visibility.
    * @return always null.
    *
    **/
    public Element createArc(String obj_id,String fillcolor,String strokecolor,String filled,
   			     							 String vml_style_mutual, DPair angles,long at,Element anim_visibility,Element latestElement){
       // Arcs have no SVG output, so this always returns null.
       return null;
   }

  /********************************************************************************
										     GraphObj TextObj Module
  *********************************************************************************/

   /**
    * createText creates a new Element of type text, which
    * holds the text to be displayed.
    * @param obj_id (String) is value represent the ID of the recording object in the alrolia recording file.
    * @param vml_style_mutual (String) value represents the attribute style,which will include mutual attributes.
    * @param textString (String) value is represents the text to be displayed.
    * @param at the value of time stamp.
    * @param anim_visibility is a animation Element for visibility.
    * @return Reference on the created Text Element.
    */

   public Element createText(String obj_id,String vml_style_mutual,String textString, long at,Element anim_visibility,Element latestElement){

      Element newElement=null;
      newElement=doc.createElement("text");
  	  newElement.setAttribute("id",obj_id);
  	  newElement.setAttribute("transform",transform);
  	  newElement.setAttribute("style",vml_style_mutual);
      newElement.insertBefore(doc.createTextNode(textString), null);
	  //create animation for visibility
 	  if(at>0)
 	   newElement.insertBefore(anim_visibility,null);
 	  latestElement.insertBefore(newElement,null);
      return newElement;
   }
  /********************************************************************************
										     GraphObj Polyline Module
  *********************************************************************************/
   /**
    * Create polyline, polygon or pline Element.
    * @param obj_id is value represent the ID of the recording object in the alrolia recording file.
    * @param fillcolor is vlaue represent the color of filling.
    * @param strokecolor is value represent the border color of the button.
    * @param filled (String) is vlaue represent wether the button should be
    * colored or not.
    * @param vml_style_mutual (String) value represents the attribute
    * style,which will include mutual attributes.
    * @param item (Item) item is holding PLINE Element.
    * @param at the value of time stamp.
    * @param anim_visibility is a animation Element for visibility.
    * @return Reference on the created Object.
    */

   public Element createPlineObj(String obj_id, String fillcolor,String strokecolor,String filled, String vml_style_mutual,Item item,long at,Element anim_visibility,Element latestElement) {
    Element newElement=null;
  	String points="";
	DTuple my_dtuple;
	double tmp_A,tmp_B,current_x_pos,current_y_pos,current_x_size,current_y_size;
  	Vector my_vector=((PlineObj)item).getPoints();
    StringBuffer tmp_buffer=new StringBuffer();
    tmp_buffer.append("M");

    String arrowStyle=getArrowStyle(item);
    //prepair transform
	current_x_pos=item.getPos().get(0);
	current_y_pos=item.getPos().get(1);
	current_x_size=item.getSize().get(0);
	current_y_size=item.getSize().get(1);
	// The same size sentinel handling as in getStyleMutual. The coordinates must divide by the
	// same size that the element's scale uses.
	if(current_x_size==Double.MIN_VALUE)
	  current_x_size=1;
	if(current_y_size==Double.MIN_VALUE)
	  current_y_size=1;
	if (current_x_size==0) current_x_size=zero;
	if (current_y_size==0) current_y_size=zero;
	// Points are stored in the same normalized space as the item's position and size. Each point
	// is made relative to the position and divided by the size, because the element's transform
	// re-applies both. With pos 0.2, size 0.5, point 0.45 and width_root 100: (0.45-0.2)*100/0.5 =
	// 50.
	tmp_A=width_root/current_x_size;
	tmp_B=height_root/current_y_size;
	// Annotation paths get an identity transform in getStyleMutual, so their points only need
	// scaling by the root size.
	if(item instanceof AnnotationPlineObj || item instanceof AnnotationLineObj){
	    tmp_A=width_root;
	    tmp_B=height_root;
	    current_x_pos=0;
	    current_y_pos=0;
	}
	//create Points for Pline
	Enumeration e=my_vector.elements();
	if (e.hasMoreElements()){
	   //first item
   	my_dtuple=(DTuple)e.nextElement();
   	tmp_buffer.append(df.format((my_dtuple.get(0)-current_x_pos)*tmp_A)).append(" ").append(df.format((my_dtuple.get(1)-current_y_pos)*tmp_B));
	}
	while(e.hasMoreElements()){
	   my_dtuple=(DTuple)e.nextElement();
	   tmp_buffer.append(" L");
	   tmp_buffer.append(df.format((my_dtuple.get(0)-current_x_pos)*tmp_A)).append(" ").append(df.format((my_dtuple.get(1)-current_y_pos)*tmp_B));
    }
    // Only polygons close their path. Polylines stay open.
    if(item instanceof PolygonObj)
      tmp_buffer.append(" Z");
    points=tmp_buffer.toString();
	if (filled.equals("false")) fillcolor="none";
	//create Elemet for Pline
	newElement=doc.createElement("path");
	newElement.setAttribute("id",obj_id);
	newElement.setAttribute("transform",transform);
	newElement.setAttribute("style",vml_style_mutual);
	newElement.setAttribute("fill",fillcolor);
	newElement.setAttribute("stroke",strokecolor);
    newElement.setAttribute("stroke-width",strokewidth);
	newElement.setAttribute("d",points);
	//create animation for visibility
	if(at>0)
	   newElement.insertBefore(anim_visibility,null);

    //create markers
    newElement=createMarkerAttr(item,newElement,arrowStyle);
    //append element to the scene
	latestElement.insertBefore(newElement,null);
  	return newElement;
  }

   /**
    * createannotation line element.
    * @param obj_id is visual object id
    * @param strokecolor is shared stroke color of the button.
    * @param arrowmode indicates arrow element , if its true there is a arrow.
    * @param vml_style_mutual is attribute style
    * @param objgeometrie is DPairs Array which values stands for polyline objects.
    * @param at the value of time stamp.
    * @param anim_visibility is a animation Element for visibility.
    * @return Reference on the created annotation line Object.
    */

   public Element createAnnotationLineObj(String obj_id,String strokecolor,boolean arrowmode,String vml_style_mutual, DPair[] objgeometrie,long at,Element anim_visibility,Element latestElement,Item tmp){
     Element newElement=null;
	 //create path points
	 String points="M ";
	 for(int k=0;k<objgeometrie.length;k++){
	  // Annotation points are multiplied by the root size directly and are not formatted.
	  points=points+""+(objgeometrie[k].get(0)*width_root)+" "+(objgeometrie[k].get(1)*height_root);
	  if(k<(objgeometrie.length-1))
	   points=points+" L";
	  }
      //create Element
	  newElement=doc.createElement("path");
	  newElement.setAttribute("id",obj_id);
	  newElement.setAttribute("transform",transform);
	  newElement.setAttribute("style",vml_style_mutual);
	  newElement.setAttribute("stroke",strokecolor);
      newElement.setAttribute("stroke-width",strokewidth);
	  newElement.setAttribute("d",points);
	  // Annotation arrows always use the filled end marker.
	  if(arrowmode)
  	    newElement.setAttribute("marker-end","url(#FillMarkerEnd)");
	  //create animation for visibility
	  if(at>0)
	     newElement.insertBefore(anim_visibility,null);
	   latestElement.insertBefore(newElement,null);
	 return newElement;

   }

   /**
    * createannotation  element. Pointer objects are not supported by this adapter.
    * @param obj_id is visual object id
    * @param vml_style_mutual is attribute style
    * @param objgeometrie is DPairs Array which values stands for polyline objects.
    * @param at the value of time stamp.
    * @param anim_visibility is a animation Element for visibility.
    * @return always null.
    */
   public Element createAnnotationPointerObj(String obj_id,String vml_style_mutual, DPair[] objgeometrie,long at,Element anim_visibility,Element latestElement,Item tmp){
     // Pointer annotations have no SVG output, so null is always returned.
     return null;
   }

 /********************************************************************************
                              Alrolia Item Module
 *********************************************************************************/
   /**
    * Create SVGAnimatedTransform Element for the Objects Element of the xmlDocument.
    * Generate a Animation of type translate.
    * @param my_Attlist (Vector) is a Vector which values are from Type Dtuple include
    * the value pairs for translating.
    * @param animatable_object is instance of Item, which type is
    * UserObj,TextObj,TemplateObj or Annotation Objects.
    * @param begin (long) the value of time stamp which represent
    * the start of the animation.
    * @param duration (long) the value is duration time in miliseconds.
    * @param repeatCount value of the repeatCount attribute.
    * @return Element as reference to SVGAnimatedTransform.
    */
   public Element creatAnimationMotion(Vector my_Attlist,Item animatable_object,long begin,long duration,String repeatCount){
	 Element newElement=null;
	 String values="";
	 DTuple my_dtuple;
	 StringBuffer tmp_buffer=new StringBuffer();
	 String additive="sum";
     double current_x_pos,current_y_pos,current_x_size,current_y_size,tmp_A,tmp_B;
	 current_x_pos=animatable_object.getPos().get(0);
	 current_y_pos=animatable_object.getPos().get(1);
     current_x_size=animatable_object.getSize().get(0);
	 current_y_size=animatable_object.getSize().get(1);
	 if(current_x_size==Double.MIN_VALUE)
	    current_x_size=1;
	 if(current_y_size==Double.MIN_VALUE)
	    current_y_size=1;
	 if (current_x_size==0) current_x_size=zero;
	 if (current_y_size==0) current_y_size=zero;
     // Text scales evenly by its height, as in getStyleMutual, so the x offset must also be
     // divided by the height.
     if(animatable_object instanceof TextObj)
	   current_x_size=current_y_size;
    //prepair values of translate animation,including beginning,ending and Meanwhiles points.
    if(animatable_object instanceof AnnotationPlineObj || animatable_object instanceof AnnotationLineObj){
	  current_x_pos=0;
      current_y_pos=0;
      current_y_size=1;
      current_x_size=1;
	  additive="replace";
    }

	tmp_A=width_root/current_x_size;
	tmp_B=height_root/current_y_size;

	//get the Values
    Enumeration e=my_Attlist.elements();
	//first pos
	if (e.hasMoreElements()){
	   my_dtuple=(DTuple)e.nextElement();
	   // Translate offsets are rounded to whole units by df2. For example, (0.45-0.2)*100/0.5
	   // becomes "50".
	   tmp_buffer.append(df2.format((my_dtuple.get(0)-current_x_pos)*tmp_A)).append(",").append(df2.format((my_dtuple.get(1)-current_y_pos)*tmp_B));
	}
	while(e.hasMoreElements()){
	   my_dtuple=(DTuple)e.nextElement();
	   tmp_buffer.append(" ; ");
	   tmp_buffer.append(df2.format((my_dtuple.get(0)-current_x_pos)*tmp_A)).append(",").append(df2.format((my_dtuple.get(1)-current_y_pos)*tmp_B));
	   }
	  values=tmp_buffer.toString();

    //Create Element
    newElement=doc.createElement("animateTransform");
    // In discrete mode the object jumps between the listed offsets instead of sliding. fill freeze
    // keeps the last offset after the animation ends.
    newElement.setAttribute("calcMode","discrete");
    newElement.setAttribute("fill","freeze");
    newElement.setAttribute("attributeName","transform");
    newElement.setAttribute("type","translate");
    newElement.setAttribute("repeatCount",repeatCount);
    newElement.setAttribute("begin",begin+"ms");
   	newElement.setAttribute("dur",duration+"ms");
    newElement.setAttribute("additive",additive);
    newElement.setAttribute("values",values);
    return newElement;
   }

   /**
    * Create SVGAnimatedTransform Element for the Objects Element of the
    * xmlDocument.Generate animation of resize type,which show changement
    * of scale of the object.
    *
    * @return Element as reference to SVGAnimatedTransform.
    *
    **/
   public Element createAnimationResize(){
	 Element newElement=null;
	 //create new Element for animation
	 newElement=doc.createElement("animateTransform");
	 newElement.setAttribute("calcMode","discrete");
	 newElement.setAttribute("fill","freeze");
	 newElement.setAttribute("attributeName","transform");
	 newElement.setAttribute("type","scale");
	 newElement.setAttribute("additive","sum");
     return newElement;
   }

   /**
    * Create SVGAnimatedTransform Element for the Objects Element of the xmlDocument.
    * @param my_Attlist (Vector) is a Vector which values are from Type Dtuple include
    *  the value pairs for scaling.
    *  @param newElement is bew created empty animation
    *  @param id is id of anymate element
    *  @param begin (long)  the value of time stamp which represent the start of the animation.
    *  @param duration (long) the value is duration time in miliseconds.
    * @return Element as reference to SVGAnimatedTransform.
    *
    **/
   public Element fulfilAnimationResize(Vector my_Attlist,Element latestElement,Element newElement,String id,Item animatable_object,long begin, long duration,DPair current,String repeatCount){
    StringBuffer tmp_buffer=new StringBuffer();
    String values="";
    //Get the Values
    Enumeration e;
    DTuple my_dtuple;
    double tmpx,tmpy,current_x_size,current_y_size;
    tmpx=0;
    tmpy=0;
    // Scale factors are relative to the current size, so 1 means unchanged. A target of 0.6 over a
    // current 0.3 gives "2.000000".
    current_x_size=current.get(0);
    current_y_size=current.get(1);
    if(current_x_size==Double.MIN_VALUE)
	   current_x_size=1;
	if(current_y_size==Double.MIN_VALUE)
	    current_y_size=1;
	if (current_x_size==0) current_x_size=zero;
	if (current_y_size==0) current_y_size=zero;

    // Text scales evenly, so only the height column of each tuple is used. One number per step
    // gives a uniform scale.
    if(animatable_object instanceof TextObj){
		e=my_Attlist.elements();
		if(e.hasMoreElements()){
		my_dtuple=(DTuple)e.nextElement();
		tmpy=my_dtuple.get(1);
		// A zero scale would collapse the text, so 0 becomes 1e-6.
		if (tmpy==0) tmpy=zero;//Only fot division
		tmp_buffer.append(df.format(tmpy/current_y_size));
		}
		while(e.hasMoreElements()){
		  my_dtuple=(DTuple)e.nextElement();
		  tmpy=my_dtuple.get(1);
		  if (tmpy==0) tmpy=zero; //Only fot division
		  tmp_buffer.append(" ; ");
		  tmp_buffer.append(df.format(tmpy/current_y_size));
		 }
	}else{
	 //prepair all scale vales
	e=my_Attlist.elements();
	if(e.hasMoreElements()){
	  my_dtuple=(DTuple)e.nextElement();
	  tmpx=my_dtuple.get(0);
	  tmpy=my_dtuple.get(1);
	  // A zero target size becomes 1e-6, which keeps the scale matrix invertible.
	  if (tmpx==0) tmpx=zero;
	  if (tmpy==0) tmpy=zero;
	  tmp_buffer.append(df.format(tmpx/current_x_size)).append(",").append(df.format(tmpy/current_y_size));
	}
	while(e.hasMoreElements()){
	  my_dtuple=(DTuple)e.nextElement();
	  tmp_buffer.append(" ; ");
	  tmpx=my_dtuple.get(0);
	  tmpy=my_dtuple.get(1);
	  if (tmpx==0) tmpx=zero;
	  if (tmpy==0) tmpy=zero;
	  tmp_buffer.append(df.format(tmpx/current_x_size)).append(",").append(df.format(tmpy/current_y_size));
     }
	}
	 values=tmp_buffer.toString();
	 //set the attribute to the animation
     newElement.setAttribute("repeatCount",repeatCount);
     newElement.setAttribute("values",values);
     newElement.setAttribute("id",id);
     newElement.setAttribute("begin",Long.toString(begin)+"ms");
     newElement.setAttribute("dur",Long.toString(duration)+"ms");
     // The ellipse would scale around its centre-origin. It is shifted by minus the radii, scaled,
     // then shifted back by the radii. The insertion order tmp, newElement, tmp_ builds exactly
     // that additive chain, so it must not change.
     if(animatable_object instanceof OvalObj){
       Element tmp=compensate(begin,duration);
       tmp.setAttribute("repeatCount",repeatCount);
       // The shallow clone copies timing and repeatCount before from/to are set. The two shifts
       // then differ only in sign.
       Element tmp_=(Element) tmp.cloneNode(false);
       tmp.setAttribute("from",df.format(-width_root/2.0)+" "+df.format(-height_root/2.0));
       tmp.setAttribute("to",df.format(-width_root/2.0)+" "+df.format(-height_root/2.0));
       tmp_.setAttribute("from",df.format(width_root/2.0)+" "+df.format(height_root/2.0));
       tmp_.setAttribute("to",df.format(width_root/2.0)+" "+df.format(height_root/2.0));
       latestElement.insertBefore(tmp,null);
       latestElement.insertBefore(newElement,null);
       latestElement.insertBefore(tmp_,null);
    }else{
   	latestElement.insertBefore(newElement,null);
   }
	// This returns the parent the animations were appended to, not the animation element.
	return latestElement;
 }



   /********************************************************************************
                 							 Alrolia Template Module
   ********************************************************************************/
   /**
    * Create SVGAnimateColor Element for the Fillcolor, which is it's color
    * relative to the actual time stamp.
    *
    * @param my_Attlist (Vector) is a Vector which values are from Type Dtuple include
    *  the rgb color values for the animation.
    * @param begin (long)  the value of time stamp which represent the start of the animation.
    * @param duration (long) the value is duration time in miliseconds.
    * @param repeatCount value of the repeatCount attribute.
    * @return Element as reference to newly generated Animation Element.
    */

   public Element creatAnimationFillcolor(Vector my_Attlist,long begin,long duration,String repeatCount){
	//variables
    DTuple my_dtuple;
  	StringBuffer tmp_buffer=new StringBuffer();
    String values="";

  	//prepair color values for animation
    Enumeration e=my_Attlist.elements();
	if (e.hasMoreElements()){
	 my_dtuple=(DTuple)e.nextElement();
	 // Each tuple becomes one colour value, and the values are separated by ";" for the discrete
	 // animation.
	 tmp_buffer.append(ColorHelper.RGB(my_dtuple,df2));
	}
	while(e.hasMoreElements()){
 	  tmp_buffer.append(";");
	  my_dtuple=(DTuple)e.nextElement();
	  tmp_buffer.append(ColorHelper.RGB(my_dtuple,df2));
   }
   values=tmp_buffer.toString();

  //Create Element
  Element newElement=null;
  newElement=doc.createElement("animate");
  newElement.setAttribute("calcMode","discrete");
  newElement.setAttribute("fill","freeze");
  newElement.setAttribute("attributeName","fill");
  newElement.setAttribute("repeatCount",repeatCount);
  newElement.setAttribute("begin",begin+"ms");
  newElement.setAttribute("dur",duration+"ms");
  newElement.setAttribute("values",values);
  return newElement;

  }
  /********************************************************************************
                  							Alrolia Template Module
  *********************************************************************************/
  /**
   * Create the Color animation which is it's color
   * relative to the actual time stamp.
   * @param my_Attlist (Vector) is a Vector which values are from Type Dtuple include
   *  the rgb color values for the animation.
   * @param animatable_object is the object,which has color attribute.
   * @param begin (long)  the value of time stamp which represent the start of the animation.
   * @param duration (long) the value is duration time in miliseconds.
   * @param repeatCount value of the repeatCount attribute.
   * @return Element as reference to newly generated Animation Element.
   */
   public Element creatAnimationColor(Vector my_Attlist,Item animatable_object,long begin,long duration,String repeatCount){
 	//variables
    DTuple my_dtuple;
    // Outline colour animations target the stroke attribute, except for text, whose colour is its
    // fill. Fill colour has its own method.
    String attributeName="stroke";
    if(animatable_object instanceof TextObj)
      attributeName="fill";
    StringBuffer tmp_buffer=new StringBuffer();
    String values="";
    //prepair color values for animation
    Enumeration e=my_Attlist.elements();
    if (e.hasMoreElements()){
	   my_dtuple=(DTuple)e.nextElement();
	   tmp_buffer.append(ColorHelper.RGB(my_dtuple,df2));
    }
    while(e.hasMoreElements()){
 	  tmp_buffer.append(";");
 	  my_dtuple=(DTuple)e.nextElement();
	  tmp_buffer.append(ColorHelper.RGB(my_dtuple,df2));
    }
    values=tmp_buffer.toString();

	//Create Element
	Element newElement=null;
	newElement=doc.createElement("animate");
	newElement.setAttribute("calcMode","discrete");
	newElement.setAttribute("fill","freeze");
	newElement.setAttribute("attributeName",attributeName);
	newElement.setAttribute("repeatCount",repeatCount);
	newElement.setAttribute("values",values);
	newElement.setAttribute("begin",begin+"ms");
	newElement.setAttribute("dur",duration+"ms");
	return newElement;
}
   /********************************************************************************
                                 Alrolia Template Module
   ********************************************************************************/
   /**
    * Create  freehand attribute d  animatio.
    *
    * @param firstTimeStamp time stamp (long) value.
    * @param values (Vector) is a Vector which values are from Type Vector and each presents
    *  single segments of the freehand.
    * @param timestamp (Vector) value is value from Type long and Stamps the Values.
    * @param duration (long) is the value of duration time.
    * @param obj is  linking the freehand to the original object.
    * @return Element as reference to newly created Freehand Animation Element
    */
   public Element creatFreeHandAnimation(long firstTimeStamp,Vector values,Vector timestamp, long duration,Obj obj){
 	//variables
 	DPair singlevalue=null;
 	String points="";
 	String keytimes="";
    String additive="sum";
    StringBuffer tmp_buffer=new StringBuffer();
    StringBuffer tmp_points=new StringBuffer();
    tmp_buffer.append("M");
    double current_x_pos,current_y_pos,current_x_size,current_y_size;
	current_x_pos=obj.getPos().get(0);
	current_y_pos=obj.getPos().get(1);
    current_x_size=obj.getSize().get(0);
	current_y_size=obj.getSize().get(1);
	if(current_x_size==Double.MIN_VALUE)
	  current_x_size=1.0;
	if(current_y_size==Double.MIN_VALUE)
	   current_y_size=1.0;
	if (current_x_size==0) current_x_size=zero;
	if (current_y_size==0) current_y_size=zero;
    if((obj instanceof AnnotationPlineObj) || (obj instanceof AnnotationLineObj)){
	  current_y_pos=0.0;
      current_x_pos=0.0;
      current_y_size=1.0;
      current_x_size=1.0;
      additive="replace";
     }

	//get Values
	Enumeration e=values.elements();
	// Each inner Vector is one stage of the freehand stroke. Its points form one M...L path, and
	// stages are separated by " ; " in values.
	while(e.hasMoreElements()){
		 Vector my_value=(Vector)e.nextElement();
		 Enumeration e2=my_value.elements();
		 while(e2.hasMoreElements()){
		   singlevalue=(DPair)e2.nextElement();
		   // Freehand points use the same relative-to-position, divided-by-size mapping as
		   // createPlineObj, but rounded to whole units.
		   tmp_buffer.append(df2.format((singlevalue.get(0)-current_x_pos)*width_root/current_x_size)).append(" ").append(df2.format((singlevalue.get(1)-current_y_pos)*height_root/current_y_size));
		   if(e2.hasMoreElements())	  tmp_buffer.append(" L");

	   }
	    if(e.hasMoreElements()){
		tmp_points.append(tmp_buffer.toString()).append(" ; ");
		tmp_points.append("M");
	   }else{
		 tmp_points.append(tmp_buffer.toString());
	   }
	   // The buffer is cleared; the next stage's "M" is already in tmp_points.
	   tmp_buffer.delete(0,tmp_buffer.length());
	 }
  points=tmp_points.toString();

  //get Key Times
  keytimes=getKeyTimes(timestamp,firstTimeStamp, duration);


  //get Element
  Element newElement=null;
  newElement=doc.createElement("animate");
  newElement.setAttribute("calcMode","discrete");
  newElement.setAttribute("fill","freeze");
  newElement.setAttribute("attributeName","d");
  newElement.setAttribute("begin",firstTimeStamp+"ms");
  // With a duration of 0 no dur attribute is written.
  if(duration>0)
    newElement.setAttribute("dur",duration+"ms");
  newElement.setAttribute("additive",additive);
  // keyTimes is only set when getKeyTimes returns something, which takes more than one time stamp.
  if(!(keytimes.equals("")))
    newElement.setAttribute("keyTimes",keytimes);
  newElement.setAttribute("values",points);
  return newElement;
  }


   /**
    * Create a discrete animation of the path attribute d for the Geometry
    * of path objects, such as lines, polylines or polygons.
    * It is continuously changed in discrete steps.
    *
    * @param my_Attlist (Vector) is a Vector which values are from Type Dtuple include
    * 					the points of all animation steps.
    * @param geometrie_index number of points belonging to one animation step.
    * @param animatable_object is instance of Item, which type is
    *  UserObj,TextObj,TemplateObj or Annotation Objects.
	* @param latestElement is instance of org.w3c.dom.Element, representing the
	* DOM Element of the OvaObj which is to be animated.
	* @param begin (long)  the value of time stamp which represent the start of the animation.
    * @param duration (long) the value is duration time in miliseconds.
    * @return Element as reference to the path animation.
    **/

   public Element createGeometrieAnimation(Vector my_Attlist,int geometrie_index,Item animatable_object,Element latestElement,long begin, long duration,String repeatCount){
	StringBuffer tmp_buffer=new StringBuffer();
	String values="";
	// Values are divided by the element's current scale, read back from its transform string.
	// Indexes 2 and 3 hold the scale x and y.
	double[] transformlist=getTransform(latestElement.getAttribute("transform"));
	double tmp_A=width_root/transformlist[2];
	double tmp_B=height_root/transformlist[3];
	DPair[] geometrie;
	geometrie=((Obj)animatable_object).getGeometry();
	int counter_for_one=0;
	int counter=0;
	//prepair path values for animation, relative to the current geometry
    Enumeration e=my_Attlist.elements();
    while(e.hasMoreElements()){
	   DTuple my_dtuple=(DTuple)e.nextElement();
	   if(counter_for_one==0){
	      tmp_buffer.append("M");
	   }
	   if(counter_for_one>=1)
	      tmp_buffer.append(" L");
       counter_for_one++;
	   // Each value is an offset from the point with the same index in the current geometry,
	   // because additive sum adds it to the existing path.
	   tmp_buffer.append(df.format((my_dtuple.get(0)-geometrie[counter].get(0))*tmp_A)).append(" ").append(df.format((my_dtuple.get(1)-geometrie[counter].get(1))*tmp_B));
       counter++;
	   // counter is reset whenever it reaches geometrie_index, so this fires exactly at the end of
	   // each step of geometrie_index points. geometrie_index must be positive, or the division
	   // throws.
	   if((counter / geometrie_index)!=0){
	 	  // Polygon steps are closed with Z, matching createPlineObj.
	 	  if(animatable_object instanceof PolygonObj)
		    tmp_buffer.append(" Z");
		  // The ";" between steps is left off after the last step, so values does not end with an
		  // empty entry.
		  if(e.hasMoreElements()){
 	   	  tmp_buffer.append(";");
	  	}
		counter=0;
		counter_for_one=0;
		}else{
        if(e.hasMoreElements() && counter_for_one!=1)
           tmp_buffer.append("");
        }
    }
     counter_for_one=0;
	 values=tmp_buffer.toString();

//Create Element
   Element newElement=null;
   newElement=doc.createElement("animate");
   newElement.setAttribute("calcMode","discrete");
   newElement.setAttribute("fill","freeze");
   newElement.setAttribute("attributeName","d");
   newElement.setAttribute("repeatCount",repeatCount);
   newElement.setAttribute("begin",Long.toString(begin)+"ms");
   newElement.setAttribute("dur",Long.toString(duration)+"ms");
   newElement.setAttribute("additive","sum");
   newElement.setAttribute("values",values);
   return newElement;

  }

  /********************************************************************************
                                 Alrolia GraphObj Module
  *********************************************************************************/
   /**
    * SetFill creates a new Element for changing of FillAttribute:
    * Creates a SVG set Element for the graphical Object Attribute Fill
    *
    * @param filled (boolean) if set true and the object has a fill color,
    * the fill attribute will be set to (getFillColor()) color, otherwise
    * it will be set to none.
    * @param begin (long ) value represents the time stamp of change to indicate
    * the duration of the object with fillcolor
    * @param animatable_object is only instance of one of from Classes GraphObj to indicate
    * object, which is able to be filled
    * @return Element as reference for the new hidden Element which indicate the
    * fillcolor.
    */


   public Element fillColor(boolean filled,long begin,Item animatable_object){
     String value="none";
	 //creat new set Element for the object
	 if(filled==true){
	  if (((GraphObj)animatable_object).getFillColor()!=null)
	     value=ColorHelper.RGB(((GraphObj)animatable_object).getFillColor());
	 }
     Element newElement=null;
	 newElement=doc.createElement("set");
	 newElement.setAttribute("attributeName","fill");
	 newElement.setAttribute("fill","freeze");
	 newElement.setAttribute("to",value);
	 // The set takes effect 1 ms before the given time stamp, and its value stays frozen afterwards.
	 newElement.setAttribute("begin",(begin-1)+"ms");
	 return newElement;
   }
   /********************************************************************************
                                 Alrolia Template Module
   ********************************************************************************/
   /**
    * SetVisibility creates an animation Element for Showing and hidding the
    * visibility atribute for object in the shot.
    *
    * @param  is_visible if true the seted attribute will be visible
    * if it false then hidden
    * @param begin value of time to create the animation.
    * @return Element as reference to newly generated Animation Element.
    */

  public Element createAnimationVisibility(boolean is_visible,long begin){
    Element newElement=null;
    String value="visible";
    // Any false input hides the element; only true shows it.
    if(!is_visible)
      value="hidden";
    //create Animation
    newElement=doc.createElement("animate");
    newElement.setAttribute("calcMode","discrete");
    newElement.setAttribute("fill","freeze");
    newElement.setAttribute("attributeName","visibility");
    newElement.setAttribute("repeatCount","1");
    newElement.setAttribute("begin",Long.toString(begin)+"ms");
    // The 1 ms run with fill freeze switches visibility once and keeps the new value.
    newElement.setAttribute("dur","1ms");
   	newElement.setAttribute("values",value);
    return newElement;
  }
  /**
	* Create SVGAnimateTransform Element for the Objects Element
	* of the xmlDocument. Generate animation of resize type,which
	* show changements of scale of the object.
	* @param values (Vector) a Vector representing the animation with DPair values.
	* @param latestElement (Element) the attribut to which the new element has to be appended
	* @param obj (Item) is the object for which the animation will be created
	* @param id (String) id of anymate element
	* @param firstTimeStamp begin the value of time stamp which represent the start of the animation.
	* @param duration (long) the value is duration time in miliseconds.
	* @param current (DPair) value of current size of current trans object.
	* @param timestamp (Vector) the values of time stamp.
	* @return Element as reference to SVGAnimatedTransform.
    */


   public Element SetSize(Vector values,Element latestElement,Item obj,String id,long firstTimeStamp,long duration,DPair current,Vector timestamp){
	String keytimes=getKeyTimes(timestamp,firstTimeStamp, duration);
	Element newElement=null;
	newElement=createAnimationResize();
	if(!(keytimes.equals("")))
      newElement.setAttribute("keyTimes",keytimes);
    // Size changes play once. The repeat count is fixed at "1" here.
    latestElement=fulfilAnimationResize(values,latestElement,newElement,id,obj,firstTimeStamp,duration,current,"1");
    return latestElement;
 }


   /**
	* Create SVGAnimatedTransform Element for the Objects Element of the
    * xmlDocument. Set new position of the object.
    *
    * @param value (Vector) represent besinning, ending and intermediates position values
    * for the animation. Those values are stored in the vector as elements of type DTuple
    * with double values.
    * @param latestElement (Element) the attribut to which the new element has to be appended
    * @param obj (Item) is the object for which the animation will be creatred
	* @param id (String) id of anymate element
    * @param firstTimeStamp begin the value of time stamp which represent the start of the animation.
    * @param duration (long) the value is duration time in miliseconds.
    * @param currentpos (DPair) value of current position of current trans object.
    * @param currentsize (DPair) value of current size of current trans object.
    * @param timestamp (Vector) the values of time stamp.
    * @return Element as reference to SVGAnimatedTransform.
    *
    **/

   public Element SetPos(Vector value,Element latestElement,Item obj,String id,long firstTimeStamp,long duration,DPair currentpos, DPair currentsize,Vector timestamp){
	StringBuffer tmp_buffer=new StringBuffer();
	String keytimes=getKeyTimes(timestamp,firstTimeStamp, duration);
	String values="";
	Element newElement=null;
	double tmp_A,tmp_B,current_x_pos,current_y_pos,current_x_size,current_y_size;
    current_x_pos=currentpos.get(0);
	current_y_pos=currentpos.get(1);
	current_x_size=currentsize.get(0);
	current_y_size=currentsize.get(1);
	String additive="sum";

	//prepair transform
	if(current_x_size==Double.MIN_VALUE)
	   current_x_size=1;
	if(current_y_size==Double.MIN_VALUE)
	   current_y_size=1;
	if (current_x_size==0) current_x_size=zero;
	if (current_y_size==0) current_y_size=zero;
    // Text scales evenly by height, so the x translation uses the height as its divisor.
    if(obj instanceof TextObj)
	   current_x_size=current_y_size;

    if((obj instanceof AnnotationPlineObj) || (obj instanceof AnnotationLineObj)){
	  current_x_pos=0;
      current_y_pos=0;
      current_y_size=1;
      current_x_size=1;
	  additive="replace";
    }

    // Pointers keep their own position but use unit size. Their translation replaces the transform
    // instead of adding to it.
    if (obj instanceof AnnotationPointerObj){
      current_y_size=1.0;
      current_x_size=1.0;
      additive="replace";
    }

	tmp_A=width_root/current_x_size;
	tmp_B=height_root/current_y_size;
	//get the Values
	Enumeration e_=value.elements();
	if (e_.hasMoreElements()){
	   DTuple my_dtuple=(DTuple)e_.nextElement();
       // Unlike creatAnimationMotion, positions here keep six decimals through df.
       tmp_buffer.append(df.format((my_dtuple.get(0)-current_x_pos)*tmp_A)).append(",").append(df.format((my_dtuple.get(1)-current_y_pos)*tmp_B));
  	}
    while(e_.hasMoreElements()){
	   DTuple my_dtuple=(DTuple)e_.nextElement();
	   tmp_buffer.append(" ; ");
	   tmp_buffer.append(df.format((my_dtuple.get(0)-current_x_pos)*tmp_A)).append(",").append(df.format((my_dtuple.get(1)-current_y_pos)*tmp_B));
   }
  values=tmp_buffer.toString();
  newElement=doc.createElement("animateTransform");
  newElement.setAttribute("attributeName", "transform");
  newElement.setAttribute("type","translate");
  newElement.setAttribute("additive", additive);
  newElement.setAttribute("calcMode", "discrete");
  newElement.setAttribute("fill","freeze");
  if (!(keytimes.equals("")))
       newElement.setAttribute("keyTimes",keytimes);
  newElement.setAttribute("values", values);
  newElement.setAttribute("begin",firstTimeStamp+"ms");
  newElement.setAttribute("dur",duration+"ms");
  // Like SetSize, this appends to the given element and returns that element.
  latestElement.insertBefore(newElement, null);
  return latestElement;
 }

  /********************************************************************************
                                 GraphObj TextObj Module
  *********************************************************************************/
   /**
    * SetText generate set texts animation to the TextObj.
    *
    * @param attrList (Vector) is of type attribute and holds values of animation.
    * @param latest is the xmlElement of DOM type for create new forward event with eventhandler
    * @param id is id of the text element to be changed
    **/

   public void SetText(Vector attrList,Element latest,String id){
     for(int n=0;n<attrList.size();n++){
       Attribute attr=(Attribute)attrList.elementAt(n);
       // A null value produces no script step. Each remaining Attribute becomes one timed
       // modifyText call.
       if (attr.value != null)
          latest.insertBefore(create_scripting(SETTEXT,attr.time,"",id,(String)attr.value,""),null);
     }
   }

   /**
    * convertFontName maps a Java font name to a SVG font family.
    * @param FountName represent the font name
   */
    public String convertFontName(String FountName){
     String result="'Times New Roman'";
     // Any font name other than Monospaced or SansSerif falls back to Times New Roman.
     if(FountName.equals("Monospaced"))
         result="monospace";
     else if(FountName.equals("SansSerif"))
         result="sans-serif";

     return result;
   }
   /********************************************************************************
                     							General Module
   ********************************************************************************/


	/**
	 * getStyleMutual generate the mutual Attribute for most of Elements in the xml Object tree including
	 * element style,which contains the element transformations in the XML document. Transform for the
	 * type of Anotation Objekt was already evaluated in the meihod.
	 *
	 * @param tmp represents the recorded object o which mutual attributes are created.
	 * @param add_z_order is flag which represent if z-order of tmp should calculated.
	 * @param z_order represent the z-order of tmp, when it is visible in the scene.
	 * @param at represent ts of last animation; if it is not 0, the element starts hidden.
	 * @return String including the mutual attribute.
    */

   public String getStyleMutual(Item tmp,long at,boolean add_z_order, int z_order){
    // This method sets the strokewidth and transform fields that the create* methods read next. It
    // must run for an item before that item's element is created, or the element gets the previous
    // item's values.
    strokewidth="2.0";
    double width=0,height=0;
    double tmp_width = tmp.getSize().get(0);
	double tmp_height = tmp.getSize().get(1);
	x_=tmp.getPos().get(0)*width_root;
	y_=tmp.getPos().get(1)*height_root;
    String keep_layer="";
	String visibility="visible";
	//Check if sze has 0 value
	if(tmp_width==Double.MIN_VALUE)
	   tmp_width=1;
	if(tmp_height==Double.MIN_VALUE)
	   tmp_height=1;
    if(tmp_width==0)
     tmp_width=zero;
    if(tmp_height==0)
     tmp_height=zero;
    //compute width and height
    width=tmp_width *width_root;
    height=tmp_height* height_root;
	//compute transformation
	if(tmp instanceof OvalObj){
	  // The ellipse is drawn around its own origin, so the translate points at the centre of the
	  // bounding box, not its corner. With width_root 100, pos.x 0.2 and size.x 0.4: x_ = 20,
	  // width = 40, and the translate x is 40.
	  transform="translate("+df.format(x_+width/2.0)+","+df.format(y_+height/2.0)+")"+" "+"scale("+df.format( tmp_width)+","+df.format( tmp_height)+")";
	}
	else if((tmp instanceof AnnotationPlineObj) || (tmp instanceof AnnotationLineObj) || (tmp instanceof AnnotationPointerObj)){
	    // Annotation lines and pointers keep absolute coordinates, so their transform is identity.
	    // Their path points are scaled by the root size directly.
	    transform="translate(0,0) scale(1,1)";
	    strokewidth="1.0";
	}else{
	  // Ordinary objects are drawn in a unit box of width_root by height_root. The transform moves
	  // that box to the item's position and scales it by the item's relative size.
	  transform="translate("+x_+","+y_+")"+" "+"scale("+df.format( tmp_width)+","+df.format( tmp_height)+")";
	}
	// create z_order attribute
    if(add_z_order){
     // The z-index entry is only added on request. Without it, draw order follows document order.
     keep_layer=";z-index:"+z_order;
    }

	//set visibility
	if(tmp.isVisible() && at==0)	visibility="visible";
	else  visibility="hidden";

    //Add attribute style to tag row
    //Type of Object is TextObj
    if(tmp instanceof TextObj){
 	 // Text is scaled evenly by its height. Its font-size is height_root, so the drawn height is
 	 // tmp_height*height_root. For example, 0.05*400 gives 20.
 	 transform="translate("+df.format( x_)+","+df.format( y_)+")"+" "+"scale("+df.format( tmp_height)+")";
     String align="start";
	 String font_style;
     TextObj mytext=(TextObj)tmp;
     // Align 0 maps to middle and 2 to end. Every other value is start.
     switch(mytext.getAlign()){
        case 0:
         align="middle";
         break;
        case 2:
         align="end";
         break;
        default:
         align="start";
     }
	  // Font styles 2 and 3 both become italic. All others become normal.
	  switch (mytext.getFontStyle()){
		case 3:
		     font_style="italic";
		     break;
		case 2:
		     font_style="italic";
		     break;
		 case 1:
		 default:
		     font_style="normal";
			 break;
	   }

		String fontFamily=convertFontName(mytext.getFontName());
		mytext.getFontSize();
	  return "visibility:"+visibility+";font-style:"+font_style+";"+"font-family:"+fontFamily+";"+"text-anchor:"+align+";fill:"+ColorHelper.RGB(mytext.getColor())+";font-size:"+height_root;
     }
	 // The stroke width is in screen units: the unit box's scale would thin it (and a horizontal
	 // line, scaled by 1e-6 in y, would vanish).
	 return "visibility:"+visibility+";vector-effect:non-scaling-stroke";
	}

	/**
     * Returns a String value of color for the color values
     * contained in the DTuple.
     * @param Color represents the vector color
     * @return String as color representation
     */

    public String getColor(DTuple Color){
     return ColorHelper.RGB(Color,df2);
    }

    /**
     * Returns a String value of color for specified RGB Values contained
     * in the instance of Color (java.Awt.Color).
     * @param color is Color vector.
     * @return String as color representation.
     */

    public String getColor(Color color){
      return ColorHelper.RGB(color);
    }

	/**
     * Returns the Document.
     * @return Document
     */

    public Document getDocument(){
      return doc;
    }

    /**
     * z_index_raise creates a new Element in the xml document for the
     * forward animations, which raises an element within its parent.
     *
     * @param latest represent a xmlElement object in the ogirinal xml build tree.
     * @param begin value of time for start animation.
     * @param parent_id describe the parent ID for the new element.
     * @param id describe the ID of object which should be riesed in the element tree.
     */

    public void z_index_raise(Element latest,long begin,String parent_id,String id){
       latest.insertBefore(create_scripting(RAISE,begin,parent_id,id,"",""),null);
    }

    /**
     * z_index_low creates a new Element in the xml document for the
     * forward animations, which lowers an element within its parent.
     *
     * @param latest represent a xmlElement object in the otiginal xml build tree.
     * @param begin value of time for start animation.
     * @param parent_id describe the parent ID for the new element.
     * @param id describe the ID of object which should be lowered in the element tree.
     */

    public void z_index_low(Element latest,long begin,String parent_id,String id){
      latest.insertBefore(create_scripting(LOW,begin,parent_id,id,"",""),null);
    }

    //this function only need to loop once, so i pick the first element of the list
    public void OwnerLineEvent(Vector attrList,Element latest,String id){
     //only once because of start and end pos
     Attribute attr=(Attribute)attrList.firstElement();

     if(attr.value != null){
      Obj newOwner=AnnotationLineObj.getNewOwner(attr.value);
      DPair startPos=AnnotationLineObj.getStartPos(attr.value);
      DPair endPos=AnnotationLineObj.getEndPos(attr.value);

      String masterId=newOwner.getName().replace('.','_');
      DomHelper dh=new DomHelper();
      // Nothing is emitted if the new owner has no element in the document yet.
      Element tmp=dh.find_element(doc,"id",masterId);
      //if the master element exists in the document
      if(tmp!=null){
        //new Values
        newOwner.getPos();
        DPair MasterSize=newOwner.getSize();
        double MasterSize_w=MasterSize.get(0);
        double MasterSize_h=MasterSize.get(1);
        // Text owners scale evenly by height, so the height stands in for the width.
        if(newOwner instanceof TextObj){
          MasterSize_w=MasterSize_h;
        }
        getTransform(latest.getAttribute("transform"));
		//get Strokewidth for the new Slave object, inherits the scale operations from the parent
        String strokewidth=df.format( (1/Math.abs(getStrokWidth(tmp)*Math.min(MasterSize_w,MasterSize_h))));
        // The end points are expressed in the owner's unit box: root units divided by the owner's
        // size.
        double p1=startPos.get(0)*width_root/MasterSize_w;
        double p2=startPos.get(1)*height_root/MasterSize_h;
        double q1=endPos.get(0)*width_root/MasterSize_w;
        double q2=endPos.get(1)*height_root/MasterSize_h;

        //the oval is centered at its origin, so shift the points by the radii
        if(newOwner instanceof OvalObj){
          double rx=width_root/2.0;
          double ry=height_root/2.0;
          p1-=rx;
          p2-=ry;
          q1-=rx;
          q2-=ry;
        }

        String twoPoints="M"+df.format(p1)+" "+df.format(p2)+" L"+df.format(q1)+" "+df.format(q2);
		latest.insertBefore(create_scripting(attr.time,masterId,id,strokewidth,twoPoints),null);
		}
      }
     }

     /**
     * OwnerEvent moves an annotation oval or rectangle into the coordinate
     * system of its new owner object.
     * @param absTrans contains the Attribute list and the annotation object
     * @param latest is the Elment which contains the animation
     * @param id is the id of latest
     */
    public void OwnerEvent(AbsoluteTrans absTrans,Element latest,String id){
     Vector attrList=absTrans.getAttributeList();
     Attribute attr=(Attribute)attrList.firstElement();
     boolean isoval=false;

     if(attr.value != null){
      Obj slaveObj=(Obj)absTrans.getObj();
      DPair slaveSize=slaveObj.getSize();
      slaveObj.getPos();

      double translate_x, translate_y;
      translate_x=translate_y=0;
      double x_norm,y_norm;
      x_norm=y_norm=1;
      double x,y;
      x=y=0;

      double MasterSize_w=0;
      double MasterSize_h=0;

      DPair RelPos=null;
      DPair MasterSize=null;
      boolean owner_is_null=true;

      //get Owner Object and gater some informations
      Obj newOwner=AnnotationOvalObj.getNewOwner(attr.value);


      if(newOwner != null){
        MasterSize=newOwner.getSize();
        MasterSize_w=MasterSize.get(0);
        MasterSize_h=MasterSize.get(1);

        if(newOwner instanceof TextObj)
          MasterSize_w=MasterSize_h;

        // An oval annotation gets half-size radii. Its translate moves its centre to a corner,
        // because ellipses are drawn around their origin.
        if(slaveObj instanceof AnnotationOvalObj){
          RelPos=AnnotationOvalObj.getRelPos(attr.value);
          // Radii and sizes are given in the owner's unit box, and abs keeps them positive.
          x=Math.abs(width_root/2.0*slaveSize.get(0)/MasterSize_w);
          y=Math.abs(height_root/2.0*slaveSize.get(1)/MasterSize_h);
          translate_x=Math.abs((slaveSize.get(0)/2.0)*width_root);
          translate_y=Math.abs((slaveSize.get(1)/2.0)*height_root);
          isoval=true;
          owner_is_null=false;
        }else{
          RelPos=AnnotationRectObj.getRelPos(attr.value);
          x=Math.abs(width_root*slaveSize.get(0)/MasterSize_w);
          y=Math.abs(height_root*slaveSize.get(1)/MasterSize_h);
          owner_is_null=false;
        }
      }

      //if owner is not null everything can be done
      if(!owner_is_null){
       String masterId=newOwner.getName().replace('.','_');
       DomHelper dh=new DomHelper();
       Element tmp=dh.find_element(doc,"id",masterId);

       if(tmp!=null){
        //new Values
        newOwner.getPos();
        //the trick whit sign
        if(slaveSize.get(0)/MasterSize.get(0)<0)
          x_norm=-1;
        if(slaveSize.get(1)/MasterSize.get(1)<0)
          y_norm=-1;
        // RelPos is subtracted in root units, which places the slave relative to the owner's
        // origin.
        translate_x+=(((slaveSize.get(0)/2)*(1-x_norm))-RelPos.get(0))*width_root;
        translate_y+=(((slaveSize.get(1)/2)*(1-y_norm))-RelPos.get(1))*height_root;

        if(newOwner instanceof OvalObj){
          translate_x-=((MasterSize.get(0)/2)*width_root);
          translate_y-=((MasterSize.get(1)/2)*height_root);
        }

        // The script prepends this translate to the owner's transform, so it is applied inside the
        // owner's coordinates.
        String transform=" translate("+translate_x+","+translate_y+") ";
        String strokewidth=df.format( (1/Math.abs(getStrokWidth(tmp)*Math.min(MasterSize_w,MasterSize_h))));

        // isoval is passed as the text "true" or "false". The script uses it to choose between
        // setting rx/ry and setting width/height.
        latest.insertBefore(create_scripting(attr.time,masterId,id,strokewidth,isoval,x,y,transform),null);
       }
      }
     }
    }


    /**
    * Templates are not supported by the SVG format.
    * @param xmlDocument is instance of org.w3c.dom.Document.
    * @return always null.
    */


    public Document createTamplate(Document xmlDocument){
      // The SVG output has no template support, so null is always returned.
      return null;
   }


   /********************************************************************************
                                   Supplemental Funktions
   ********************************************************************************/

  /**
	  * compensate create  translate animation for the oval extract for correcting
	  * position of the object.
	  *
	  * @param begin (long)  the value of time stamp which represent the start of the animation.
      * @param duration (long) the value is duration time in miliseconds.
	  * @return Reference for the compensate Animation.
 */
 private Element compensate(long begin, long duration){
  	// Linear mode with the same begin and dur keeps the shift in step with the resize it wraps.
  	Element tmp=doc.createElement("animateTransform");
	tmp.setAttribute("attributeName","transform");
	tmp.setAttribute("type","translate");
	tmp.setAttribute("calcMode","linear");
	tmp.setAttribute("fill","freeze");
	tmp.setAttribute("begin",Long.toString(begin)+"ms");
    tmp.setAttribute("dur",Long.toString(duration)+"ms");
    tmp.setAttribute("additive","sum");
	return tmp;
 }

   /**
	* createMarker.
	*
	* @param type represent Arrowstyle Attribute(FILLARROW OPENARROW)
	* @return Element.
   */
   private Element createMarker(int type){
    Element defs=null;
    defs=doc.createElement("defs");
    Element marker=null;
    marker=doc.createElement("marker");
    // The marker's ids must match the "url(#" + arrow style + "Start"/"End") references built in
    // createMarkerAttr and createAnnotationLineObj.
    marker.setAttribute("viewBox","0 0 8 16");
    // markerUnits strokeWidth makes the arrow head grow with the stroke width.
    marker.setAttribute("markerUnits","strokeWidth");
    marker.setAttribute("markerWidth","15");
    marker.setAttribute("markerHeight","15");
    marker.setAttribute("orient","auto");
    Element path=doc.createElement("path");
    switch(type){
        case OpenMarkerStart:
         marker.setAttribute("id","OpenMarkerStart");
         // refX and refY sit on the arrow's tip, so the tip lands exactly on the line's end point.
         marker.setAttribute("refX","0");
         marker.setAttribute("refY","8");
         path.setAttribute("d","M 8 0 L 0 8 L 8 16");
         path.setAttribute("stroke","black");
         path.setAttribute("fill","none");
         break;
        case OpenMarkerEnd:
          marker.setAttribute("id","OpenMarkerEnd");
          marker.setAttribute("refX","8");
          marker.setAttribute("refY","8");
          path.setAttribute("d","M 0 0 L 8 8 L 0 16");
          path.setAttribute("stroke","black");
          path.setAttribute("fill","none");
          break;
        case FillMarkerStart:
          marker.setAttribute("id","FillMarkerStart");
          marker.setAttribute("refX","0");
          marker.setAttribute("refY","8");
          // Filled markers close their path and take the default black fill.
          path.setAttribute("d","M 8 0 L 0 8 L 8 16Z");
          break;
        case FillMarkerEnd:
          marker.setAttribute("id","FillMarkerEnd");
          marker.setAttribute("refX","8");
          marker.setAttribute("refY","8");
          path.setAttribute("d","M 0 0 L 8 8 L 0 16Z");
          break;
        default:
         break;
        }
   marker.insertBefore(path,null);
   defs.insertBefore(marker,null);
   return defs;
 }

  /**
	 * createJavaScript add script to xmlDocument.
	 *
     * @param type (String) create a function within of type and Content of script.
     * @return Reference on the created Script Element.
     */

	 private Element createJavaScript(String type){

     // The functions defined here are the ones called from the onbegin attributes built by
     // create_scripting, so their names and argument order must match.
     String cdata="var svgdoc,svgroot;"+
     "function getSVGDoc(load_evt){ \n"+
     " svgdoc=load_evt.getTarget().getOwnerDocument(); \n"+
     " svgroot=svgdoc.getDocumentElement(); \n"+
     " } \n"+
     " function modifyText(x,y){ \n"+
     " var textobj; \n"+
     " textobj=svgdoc.getElementById(x).getFirstChild(); \n"+
     " textobj.setData(y); \n"+
     " } \n"+
     " function raiseElement(parent,child){ \n"+
     " var group = svgdoc.getElementById(parent); \n"+
     " var elem= svgdoc.getElementById(child); \n"+
     " group.removeChild(elem); \n"+
     " group.appendChild(elem); \n"+
     " } \n"+
     " function lowElement(parent,child){ \n"+
     " var group = svgdoc.getElementById(parent); \n"+
     " var elem= svgdoc.getElementById(child); \n"+
     " var firstcd = group.getFirstChild(); \n"+
     " group.removeChild(elem); \n"+
     " group.insertBefore(elem,firstcd); \n"+
     " } \n"+
     " function owner_event(masterId,slaveId,x,y,strokewidth,mode,transform) { \n"+
     " var master = svgdoc.getElementById(masterId); \n"+
     " var MasterParent = master.getParentNode(); \n"+
     " var slave = svgdoc.getElementById(slaveId); \n"+
     " var group = slave.getParentNode(); \n"+
     " var cloneslave = slave.cloneNode(false); \n"+
     " var visib  = slave.getElementsByTagName('animate'); \n"+
     " for (var j= 0 ; j<visib.getLength() ;j++){ \n"+
     " if(visib.item(j).getAttribute('attributeName')=='visibility'){ \n"+
     " cloneslave.appendChild(visib.item(j).cloneNode(false)); \n"+
     " } \n"+
     " } \n"+
     " group.removeChild(slave); \n"+
     " var masterTransform = master.getAttribute('transform'); \n"+
     " cloneslave.setAttribute('stroke-width',strokewidth); \n"+
     " cloneslave.setAttribute('style','visibility:hidden'); \n"+
     " if(mode=='true'){  \n"+
     " cloneslave.setAttribute('transform',transform+masterTransform); \n"+
     " cloneslave.setAttribute('rx',x);cloneslave.setAttribute('ry',y); \n"+
     " }else if(mode=='false'){ \n"+
     " cloneslave.setAttribute('transform',transform+masterTransform); \n"+
     " cloneslave.setAttribute('width',x); \n"+
     " cloneslave.setAttribute('height',y); \n"+
     " } \n"+
     " else{ \n"+
     " cloneslave.setAttribute('transform',masterTransform); \n"+
     " cloneslave.setAttribute('d',x); \n"+
     " } \n"+
     " var animlist = master.getElementsByTagName('animateTransform'); \n"+
     " for (var i= 0 ; i<animlist.getLength() ; i++){ \n"+
     " cloneslave.appendChild(animlist.item(i).cloneNode(false)); \n"+
     " } \n"+
     " while(MasterParent.getTagName()=='g'){ \n"+
     " var cloneMaster = MasterParent.cloneNode(false); \n"+
     " var clone_id = MasterParent.getAttribute('id'); \n"+
     " cloneMaster.setAttribute('id',clone_id+'cloned'); \n"+
     " cloneMaster.appendChild(cloneslave); \n"+
     " var childNodes = MasterParent.getChildNodes(); \n"+
     " for (var j= 0 ; j<childNodes.getLength() ; j++){ \n"+
     " if(childNodes.item(j).getNodeName()=='animateTransform'){ \n"+
     " cloneMaster.appendChild(childNodes.item(j).cloneNode(false)); \n"+
     " } \n"+
     " } \n"+
     " cloneslave = cloneMaster; \n"+
     " MasterParent= MasterParent.getParentNode(); \n"+
     " } \n"+
     " group.appendChild(cloneslave); \n"+
     " }";

     Element new_Element=null;
     new_Element=doc.createElement("script");
     new_Element.setAttribute("type",type);
     // A CDATA section keeps characters such as < and & in the script literal in the XML.
     new_Element.appendChild(doc.createCDATASection(cdata));

     return new_Element;
  }


  /**
	 * create_scripting create the forwardanimation for a special type
     * of animation,such as changement of translate value,by crating
     * linkes between tow Elements, one of them is latesElement, which
     * must been scripted and the other one, on which the script mast on
     * contain.
     *
     * @param mode indicate the type of Animation by switching.
     * @param begin represent the time by which the script should fired.
     * @param parent_id define the parent Element ID of acted Element.
     * @param id  define the ID of acted Element.
     * @param value new text value which should be set to the TextObj.
     * @param strokewidth new strokewith value.
	 * @return Created Element.
   	*/

   private Element create_scripting(int mode, long begin, String parent_id, String id, String value,String strokewidth){
     Element new_Element=null;
     new_Element=doc.createElement("animate");
     new_Element.setAttribute("begin",begin+"ms");

     switch(mode){
	     case SETTEXT:
 	      // The new text is escaped because it lands inside a single-quoted script string.
 	      new_Element.setAttribute("onbegin","modifyText('"+id+"','"+escapeScript(value)+"')");
 	     break;
 	     case RAISE:
 	      new_Element.setAttribute("onbegin","raiseElement('"+parent_id+"','"+id+"')");
 	     break;
 	     case LOW:
 	      new_Element.setAttribute("onbegin","lowElement('"+parent_id+"','"+id+"')");
 	     break;
     }
     return new_Element;
   }

   //escapes a value for use inside a single quoted script string
   private String escapeScript(String value){
     // null passes through unchanged.
     if(value==null)
       return value;
     // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
     // doubled again.
     return value.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
   }

   /**
	 * create_scripting create the forwardanimation for a special type
     * of animation,such as changement of attribute of annotation Ovals, by crating
     * linkes between tow Elements, one of them is latesElement, which
     * must been scripted and the other one, on which the script mast on
     * contain.
     *
     * @param begin represent the time by which the script should fired.
     * @param parent_id define the parent Element ID of acted Element.
     * @param id  define the ID of acted Element.
     * @param strokewidth new strokewith value.
     * @param isoval (boolean) indicates if the Object to be changed an Oval or Rect Object.
     * @param x (double) new rx value of an Oval or width value of a Rect
     * @param y (double) new ry value of an Oval or height value of a Rect
     * @param transform new transform value.
	 * @return Created Element.
   */

   private Element create_scripting(long begin, String parent_id, String id,String strokewidth, boolean isoval,double x, double y, String transform){
    Element new_Element=null;
    new_Element=doc.createElement("animate");
    new_Element.setAttribute("begin",begin+"ms");
    new_Element.setAttribute("onbegin","owner_event('"+parent_id+"','"+id+"','"+x+"','"+y+"','"+strokewidth+"','"+isoval+"','"+transform+"')");
    return new_Element;
  }

   /**
	 * create_scripting create the forwardanimation for a special type
     * of animation,such as changement of attribute of annotation lines, by crating
     * linkes between tow Elements, one of them is latesElement, which
     * must been scripted and the other one, on which the script mast on
     * contain.
     * @param begin represent the time by which the script should fired.
     * @param parent_id define the parent Element ID of acted Element.
     * @param id  define the ID of acted Element.
     * @param strokewidth new strokewith value.
     * @param twoPoints path data with the start and end point of the line
	 * @return Created Element.
   */

   private Element create_scripting(long begin, String parent_id, String id,String strokewidth,String twoPoints){
    Element new_Element=null;
    new_Element=doc.createElement("animate");
    new_Element.setAttribute("begin",begin+"ms");
    // mode 'path' takes the script's third branch, where x carries the path data and y is unused.
    new_Element.setAttribute("onbegin","owner_event('"+parent_id+"','"+id+"','"+twoPoints+"','','"+strokewidth+"','path','')");
    return new_Element;
  }

  //walks up through the enclosing g elements of tmp and multiplies their scale factors for the child strokewidth
  private double getStrokWidth(Element tmp){
   Element masterElement=(Element)tmp.getParentNode();
   double stro=1;
   if(masterElement != null){
     // The loop multiplies the scales of every enclosing g element and stops at the first ancestor
     // that is not a g. Each level uses the larger of its two scale factors.
     while(masterElement.getTagName().equals("g")){
      double[] transform=getTransform(masterElement.getAttribute("transform"));
      stro*=Math.max(transform[2],transform[3]);
      masterElement=(Element)masterElement.getParentNode();
     }
    return stro;
   }
   return stro;
  }

  //splits data from transform string
  public double[] getTransform(String transform){
    double[] result=new double[4];
    // The transform must be written as "translate(a,b) scale(c,d)", with spaces only between the
    // parts. Each part needs two comma-separated values. Any part that is absent leaves its
    // entries at 0.
    String[] transformtyp = transform.split(" ");

    for(int i=0;i<transformtyp.length;i++){
      if(transformtyp[i].startsWith("translate")){
        result[0]=Double.parseDouble(transformtyp[i].substring(transformtyp[i].indexOf("(")+1,transformtyp[i].indexOf(",")));
        result[1]=Double.parseDouble(transformtyp[i].substring( (transformtyp[i].indexOf(",")+1),transformtyp[i].indexOf(")")));
      }
    }
    for(int i=0;i<transformtyp.length;i++){
      if(transformtyp[i].startsWith("scale")){
        result[2]=Double.parseDouble(transformtyp[i].substring(transformtyp[i].indexOf("(")+1,transformtyp[i].indexOf(",")));
        result[3]=Double.parseDouble(transformtyp[i].substring( (transformtyp[i].indexOf(",")+1),transformtyp[i].indexOf(")")));
      }
    }
   return result;
  }

   /**
    * Constructs String representation of arrow head style from item obj.
    * @param item (Item) Represent the object,which value is String_representation of Arrow style.
    * @return String repesent the arrowhead style.
   */

   private String getArrowStyle(Item item){
    String arrowStyle="None";
    // Arrow style 0 means an open head, and 1 or 2 a filled one. Any other value gives "None".
    switch(((PlineObj)item).getArrowStyle()){
        case 0:
          arrowStyle="OpenMarker";
          break;
        case 1:
          arrowStyle="FillMarker";
          break;
        case 2:
          arrowStyle="FillMarker";
          break;
        default:
          arrowStyle="None";
      }
    return arrowStyle;
   }

    /**
    * Sets the marker-end und marker-start attributes.
    * @param arrowStyle represent the ArrowStyle.
    * @param item (Item) the object,which will have the attribute.
    * @param newElement the Element from type PLINEOBJ,LINEOBJ,OWNERLINEOBJ or OWNERREFOBJ.
    * @return the Element with the attribute marker-start or marker-end.
   */

   private Element createMarkerAttr(Item item,Element newElement,String arrowStyle){
    // Arrow mode 1 puts the head at the start, 2 at the end and 3 at both. Other modes add no
    // marker.
    switch(((PlineObj)item).getArrowMode()){
        case 1:
           newElement.setAttribute("marker-start","url(#"+arrowStyle+"Start)");
          break;
        case 2:
           newElement.setAttribute("marker-end","url(#"+arrowStyle+"End)");
          break;
        case 3:
           newElement.setAttribute("marker-start","url(#"+arrowStyle+"Start)");
           newElement.setAttribute("marker-end","url(#"+arrowStyle+"End)");
          break;
        default:
          break;
    }
    return newElement;
   }

   /**
     * Constructs String representation of Keytimes for
     * the animation element.
     * @param timestamp is vector of Long values with timestamp values.
     * @param firstTimeStamp is long type value of actual animation.
     * @param duration value of duration away animation in ms.
     * @return String,which represents keytimes Value of animation.
    */

   private String getKeyTimes(Vector timestamp, long firstTimeStamp, long duration){
    StringBuffer tmp_buffer=new StringBuffer();
    Long keyframe;
    Enumeration e;
    // keyTimes are only produced for more than one time stamp. Each is the fraction of the
    // duration since the first stamp. With stamps 1000, 1500 and 2000, a first stamp of 1000 and a
    // duration of 1000, the result is "0.000000 ; 0.500000 ; 1.000000".
    if(timestamp.size()>1)
      {
 	   //get keyTimes
 	   e=timestamp.elements();
 	   if(e.hasMoreElements()){
	     keyframe=(Long)e.nextElement();
	     tmp_buffer.append(df.format((double)(keyframe.longValue()-firstTimeStamp)/(double)duration));
	   }
 	   while(e.hasMoreElements()){
	     keyframe=(Long)e.nextElement();
	     tmp_buffer.append(" ; ");
	     tmp_buffer.append(df.format((double)(keyframe.longValue()-firstTimeStamp)/(double)duration));
	   }
   }
   return tmp_buffer.toString();
 }

}
