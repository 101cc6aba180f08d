package alrolia.io;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import alrolia.DPair;
import alrolia.DTuple;
import alrolia.Item;
import alrolia.Obj;
import alrolia.PlineObj;
import alrolia.PolygonObj;
import alrolia.TextObj;
import alrolia.annotate.AnnotationLineObj;
import alrolia.annotate.AnnotationOvalObj;
import alrolia.annotate.AnnotationPlineObj;
import alrolia.annotate.AnnotationRectObj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * In this class are commen methods written to create the XML Tags for VML.<p>
 * 
 */
public class AlroliaVml implements xmlFormat {
                
    private Document doc;
    private double width_root;
    private double height_root;
    private String coordorigin;
    private String coordsize;
    private final static String calcMode = "discrete";
    private final static String fill ="hold";
    private final static String origin ="parent";
    private final static String vmlclass="time";
    private DecimalFormat df2;
    
    /**
     * Exports a recorded animation to a VML/HTML+TIME page: java alrolia.io.AlroliaVml in.jea out.html
     */
    public static void main(String[] args) throws Exception {
        DealTrans.export(args,"vml");
    }

    /** Constructor. Requires the document and the width and height of the root group.
     */
    public AlroliaVml(Document doc, double width_root, double height_root){
        this.doc = doc;
        this.width_root = width_root;
        this.height_root =height_root;
        df2 = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Maps a Java font name to a CSS font family.
     */
    public String convertFontName(String FountName){
        // Any font name other than Monospaced or SansSerif falls back to Times New Roman. A null
        // name throws a NullPointerException.
        String result="'Times New Roman'";
        if(FountName.equals("Monospaced"))
            result = "monospace";
        else if(FountName.equals("SansSerif"))
            result = "sans-serif";       
        return result;
    }
    
    /**
     * Ceates a Animation for changing the color of the object. Important is the type of
     * the object, since the StrokeColor attribute not exists in case of TextObj.
     * @param my_Attlist list of the color attributes 
     * @param animatable_object object needed to clarify proberties like forin text/Obj the StrokeColor attribute not exists
     * @param begin starting timestep
     * @param duration duration of the animation
     * @param repeatCount repeat count of the animation
     * @return the new Animation
     */
    public Element creatAnimationColor(Vector my_Attlist, Item animatable_object , long begin, long duration, String repeatCount ){
        String attributename="StrokeColor";   
        // Text objects have no stroke, so their color animation changes the color attribute
        // instead.
        if(animatable_object instanceof  TextObj)
          attributename = "color";   
        Element newElement = doc.createElement("t:animateColor");
        setAttrGlobal(newElement);
        newElement.setAttribute("attributeName",attributename);
        newElement.setAttribute("repeatCount",repeatCount);
        newElement.setAttribute("values",getValues(my_Attlist));
        newElement.setAttribute("begin",begin+"ms");
        newElement.setAttribute("dur",duration+"ms");
        return newElement;
    }
    
    /**
     * Ceates a Animation for changing the fill color of the object.
     * @param my_Attlist list of the color attributes 
     * @param begin starting timestep
     * @param duration duration of the animation
     * @param repeatCount repeat count of the animation
     * @return the new Animation
     */
    public Element creatAnimationFillcolor(Vector my_Attlist, long begin, long duration, String repeatCount){
        String attributename="fillcolor";
        Element newElement = doc.createElement("t:animateColor");
        newElement.setAttribute("attributeName",attributename);
        setAttrGlobal(newElement);
        newElement.setAttribute("repeatCount",repeatCount);
        newElement.setAttribute("values",getValues(my_Attlist));
        newElement.setAttribute("begin",begin+"ms");
        newElement.setAttribute("dur",duration+"ms");
        return newElement;
     }

    public Element fillColor(boolean filled,long begin,Item animatable_object){
            String value = "false";
        	if(filled)
        	    value = "true";
			Element newElement = doc.createElement("t:set");
            newElement.setAttribute("attributeName","filled");
            newElement.setAttribute("to",value);
            newElement.setAttribute("fill","hold");
            newElement.setAttribute("origin","parent");
            // The set is started one millisecond before begin, so the fill state is in place
            // before the animation at begin runs.
            newElement.setAttribute("begin",(begin-1)+"ms");
            
            return  newElement;
       }
     
    /**
     * Ceates a Animation for changing the position of the object (animateMotion).
     * For VML only the timelist is implemented without the Path
     * modus is used
     * @param my_Attlist list of the coordinates
     * @param begin starting timestep
     * @param duration duration of the animation
     * @param repeatCount repeat count of the animation
     * @return the new Animation
     */
    public Element creatAnimationMotion(Vector my_Attlist,Item animatable_object,long begin, long duration,String repeatCount){
        StringBuffer tmp_buffer = new StringBuffer();
        String values="";       
        DTuple my_dtuple; 
        Enumeration e = my_Attlist.elements();
        if(e.hasMoreElements()){
            my_dtuple = (DTuple)e.nextElement();        
            // Coordinates are scaled by 1000 and rounded to whole numbers by df2, so 0.1234
            // becomes 123. Pairs are separated by " ; ".
            tmp_buffer.append(df2.format(my_dtuple.get(0)*1000)).append(",").append(df2.format(my_dtuple.get(1)*1000));            
        }
        while(e.hasMoreElements()){
            my_dtuple = (DTuple)e.nextElement();
            tmp_buffer.append(" ; ");
            tmp_buffer.append(df2.format(my_dtuple.get(0)*1000)).append(",").append(df2.format(my_dtuple.get(1)*1000));
        }
        
        values = tmp_buffer.toString();
        Element newElement = doc.createElement("t:animateMotion");
        setAttrGlobal(newElement);
        newElement.setAttribute("repeatCount",repeatCount);
        newElement.setAttribute("begin",begin+"ms");
        newElement.setAttribute("dur",duration+"ms");
        newElement.setAttribute("values",values);
        return newElement;
    }
    
     /**
     * Ceates a animate tag for resizing the object, this tag contains 
     * only the calcMode, fill and origin attributes.
     * @return the animate element
     */
    public Element createAnimationResize(){	        
    	return setAttrGlobal(doc.createElement("t:animate"));
    }
    
     /**
     * Creats a animate tag to show or hide an Obj. is_visible must be set
     * The begin time must be bigger than 0
     * @param is_visible indicates if the block had been showen or not
     * @param begin starting timestep
     * @return the element
     */
    public Element createAnimationVisibility(boolean is_visible,long begin){
        String value="hidden";
        if(is_visible)
            value="visible";
    		
        Element newElement= doc.createElement("t:animate");
        newElement.setAttribute("attributeName","visibility");
    	newElement.setAttribute("values",value);
        setAttrGlobal(newElement);
    	newElement.setAttribute("begin",Long.toString(begin)+"ms");
        return newElement;
    }
    
     /**
     * Creates the root group of the vml document.
     * @return the root element
     */
    public Element createRootElement(String obj_id){
        Element newElement= doc.createElement("v:group");
        newElement.setAttribute("style","position:absolute;left:0;top:0;width:"+width_root+";height:"+height_root+";z-index:0");
        newElement.setAttribute("id",obj_id);
        doc.insertBefore(newElement,null);   	
       	
       	return newElement;
    }
    
     /**
     * Ceates the group tag for an Object, to every group the additional class tags
     * is set.
     * @param vml_style_mutual String of the style Attribute 
     * @param obj_id String of the element id attribute
     * @param at bigger than 0 then set the animatevisibility attibute
     * @param anim_visibility Element for the visibility
     * @param latestElement lates element, where the new element was inserted
     * @return the new Element
     */
    public Element createGroup(String vml_style_mutual,String obj_id, long at,Element anim_visibility,Element latestElement){
        Element newElement= doc.createElement("v:group");        
        newElement.setAttribute("style",vml_style_mutual);
        newElement.setAttribute("id",obj_id);
        newElement.setAttribute("class",vmlclass);
        // The visibility animation is only added when the object starts later than time 0; at 0
        // the style already gives its visibility.
        if(at > 0){
            newElement.insertBefore(anim_visibility,null);
        }
        latestElement.insertBefore(newElement,null);
        return newElement;
    }    
        
    /**
     * Ceates an rectangle Tag.
     * @param fillcolor String of the filling color
     * @param strokecolor String of the color of the frame
     * @param filled String holds if the block is filled
     * @param vml_style_mutual String of the style Attribute 
     * @param obj_id String of the element id attribute
     * @param at bigger than 0 then set the animatevisibility attibute
     * @param anim_visibility Element for the visibility
     * @param latestElement lates element, where the new element was inserted
     * @return ellement
     */
    public Element createRect(String obj_id,String fillcolor,String strokecolor, String filled,String vml_style_mutual,long at,Element anim_visibility,Element latestElement){
        Element newElement= doc.createElement("v:rect");   
        setAttrGlobal(newElement,obj_id,strokecolor,vml_style_mutual);
        newElement.setAttribute("fillcolor",fillcolor);  
        newElement.setAttribute("filled",filled);
        if(at > 0){
            newElement.insertBefore(anim_visibility,null);
        }              
        latestElement.insertBefore(newElement,null);
        return newElement;
    }
    
    /**
     * Ceates an ellipse Tag.
     * @param fillcolor String of the filling color
     * @param strokecolor String of the color of the frame
     * @param filled String holds if the block is filled
     * @param vml_style_mutual String of the style Attribute 
     * @param obj_id String of the element id attribute
     * @param at bigger than 0 then set the animatevisibility attibute
     * @param anim_visibility Element for the visibility
     * @param latestElement lates element, where the new element was inserted
     * @return ellement
     */
    public Element createOval(String obj_id, String fillcolor, String strokecolor, String filled, String vml_style_mutual, long at, Element anim_visibility, Element latestElement){
        Element newElement= doc.createElement("v:oval");   
        setAttrGlobal(newElement,obj_id,strokecolor,vml_style_mutual);
        newElement.setAttribute("fillcolor",fillcolor);  
        newElement.setAttribute("filled",filled);
        if(at > 0){
            newElement.insertBefore(anim_visibility,null);
        }              
        latestElement.insertBefore(newElement,null);
        return newElement;
    }
        
     /**
     * Creates an arc element.
     * @param fillcolor String of the filling color
     * @param strokecolor String of the color of the frame
     * @param filled String holds if the block is filled
     * @param vml_style_mutual String of the style Attribute 
     * @param obj_id String of the element id attribute
     * @param angles Angle of the start and end of the arc
     * @param at bigger than 0 then set the animatevisibility attibute
     * @param anim_visibility Element for the visibility
     * @param latestElement lates element, where the new element was inserted
     * @return ellement
     */    
    public Element createArc(String obj_id, String fillcolor, String strokecolor, String filled, String vml_style_mutual, DPair angles, long at, Element anim_visibility, Element latestElement){
        Element newElement= doc.createElement("v:arc");
        setAttrGlobal(newElement,obj_id,strokecolor,vml_style_mutual);
        newElement.setAttribute("fillcolor",fillcolor);
        newElement.setAttribute("filled",filled);
        // VML angles run clockwise from 12 o'clock; ArcObj's run counterclockwise from 3 o'clock and
        // the second one is the extent. Example: start 0, extent PI gives -90.0 to 90.0.
        double a1 = Math.toDegrees(angles.get(0)), a2 = a1 + Math.toDegrees(angles.get(1));
        newElement.setAttribute("startangle",Double.toString(90-Math.max(a1,a2)));
        newElement.setAttribute("endangle",Double.toString(90-Math.min(a1,a2)));
        if(at > 0){
            newElement.insertBefore(anim_visibility,null);
        }
        latestElement.insertBefore(newElement,null);
        return newElement;
    }

    public Element createText(String obj_id,String vml_style_mutual,String textString, long at, Element anim_visibility, Element latestElement){
    	Element newElement= doc.createElement("v:shape");
        newElement.setAttribute("style",vml_style_mutual);
        newElement.setAttribute("id",obj_id);
        newElement.setAttribute("class",vmlclass);
        newElement.insertBefore(doc.createTextNode(textString),null);

        if(at > 0){
            newElement.insertBefore(anim_visibility,null);
        }
        latestElement.insertBefore(newElement,null);
        return newElement;
    }

    public Element createPlineObj(String obj_id, String fillcolor, String strokecolor, String filled, String vml_style_mutual, Item tmp, long at, Element anim_visibility, Element latestElement) {                
        Element newElement;
        Vector my_vector = ((PlineObj)tmp).getPoints();
        StringBuffer tmp_buffer = new StringBuffer();
        String points="";
        Element strock= doc.createElement("v:stroke");
        boolean poly_is_closed=false;
        
        
        String arrowStyle="None";
        
        switch(((PlineObj)tmp).getArrowStyle()){
            case 0:
                arrowStyle="Open";
                break;
            case 1:
               arrowStyle="Classic";
                break;
            case 2:
                arrowStyle="Block";
                break;
            default: arrowStyle="None";
        }
        
         
        switch(((PlineObj)tmp).getArrowMode()){
            case 1:     strock.setAttribute("startarrow",arrowStyle);
                        break;
            // For end arrows only, a new stroke element replaces the earlier one; no arrow
            // attribute has been set on it yet at this point.
            case 2:     strock= doc.createElement("v:stroke");
                        strock.setAttribute("endarrow",arrowStyle);
                        break;
            case 3:     strock.setAttribute("startarrow",arrowStyle);
                        strock.setAttribute("endarrow",arrowStyle);
                        break;
            default: break;
        }       
        
        if(tmp instanceof AnnotationPlineObj){
                    newElement = doc.createElement("v:polyline");
                    DTuple my_dtuple; 
                    Enumeration e =my_vector.elements();
                    while(e.hasMoreElements()){
                        my_dtuple = (DTuple)e.nextElement();
                        // An annotation polyline uses a points list separated by spaces instead of
                        // a path, so the coordorigin and coordsize are not set here.
                        tmp_buffer.append(df2.format(my_dtuple.get(0)*1000)).append(",").append(df2.format(my_dtuple.get(1)*1000)).append(" ");
                    }
                    points = tmp_buffer.toString();
                    newElement.setAttribute("points",points);                  
         } else{            
            newElement= doc.createElement("v:shape");

            points="m ";
            int counter_for_one = 0;
            DTuple my_dtuple; 
            Enumeration e =my_vector.elements();
             // Attention: The Points are scaled in own project with the factor 1000
            while(e.hasMoreElements()){
                my_dtuple = (DTuple)e.nextElement();                
                // The first point is followed by " l " and the later points by ", ", which gives a
                // path like "m 0,0 l 1000,0, 1000,1000".
                points = points + "" + df2.format(my_dtuple.get(0)*1000) + ","+df2.format(my_dtuple.get(1)*1000);
                counter_for_one++;
                if(counter_for_one == 1)
                    points = points+" l ";
                else{
                    if(e.hasMoreElements())
                        points = points + ", ";
                }
            }  
            counter_for_one = 0;
            // A polygon path is closed with "x" and ended with "e"; a polyline stays open.
            if(tmp instanceof PolygonObj){
                points = points + " x e";                           
            }
            newElement.setAttribute("path",points);   
                newElement.setAttribute("coordorigin",this.coordorigin);   
                newElement.setAttribute("coordsize",this.coordsize);
            newElement.insertBefore(strock,null);          
           }
        newElement.setAttribute("fillcolor",fillcolor);  
        newElement.setAttribute("filled",filled);
        setAttrGlobal(newElement,obj_id,strokecolor,vml_style_mutual);

        if(at > 0){
            newElement.insertBefore(anim_visibility,null);
        }        
        latestElement.insertBefore(newElement,null);
        return newElement;    
    }

    public Element createAnnotationLineObj(String obj_id, String strokecolor, boolean arrowmode, String vml_style_mutual,DPair[] objgeometrie, long at, Element anim_visibility, Element latestElement, Item tmp) {
        String points="";      
        
        for(int k=0;k<objgeometrie.length;k++){
            // These points are not rounded by df2, so they appear as doubles such as 1000.0.
            points=points+" "+(objgeometrie[k].get(0)*1000)+","+(objgeometrie[k].get(1)*1000);
        }

        Element newElement= doc.createElement("v:polyline");
        setAttrGlobal(newElement,obj_id,strokecolor,vml_style_mutual);
        newElement.setAttribute("points",points);
        newElement.setAttribute("coordorigin",this.coordorigin);   
        newElement.setAttribute("coordsize",this.coordsize);

        if(at > 0){
            newElement.insertBefore(anim_visibility,null);
        }
        if(arrowmode){
            Element strock= doc.createElement("v:stroke");
            // The stroke is inserted after any visibility animation, because both go at the end of
            // the child list.
            strock.setAttribute("endarrow","open");
            newElement.insertBefore(strock,null);
        }
         
        latestElement.insertBefore(newElement,null);
        return newElement;    
    }

    public Element createAnnotationPointerObj(String obj_id, String vml_style_mutual, DPair[] objgeometrie, long at, Element anim_visibility, Element latestElement, Item tmp) {
        return null;
    }        

    public String getStyleMutual(Item tmp, long at, boolean add_z_order, int z_order){
        DPair transformed_pos =null;
        String keep_layer = "";        
        if(add_z_order)
            keep_layer = ";z-index:"+z_order;
        String visibility = "visible";
        // A shape is only visible at first when it is visible and starts at time 0; a later start
        // is made visible by the visibility animation instead.
        if(tmp.isVisible() && at==0){           
            visibility= "visible";
        }
        else{  
            visibility= "hidden";
        }       
        double shapeWidth = tmp.getSize().get(0)*1000;
        double shapeHight = tmp.getSize().get(1)*1000;        
        // A size equal to Double.MIN_VALUE counts as zero.
        if(tmp.getSize().get(0)==Double.MIN_VALUE)
            shapeWidth = 0;
        if(tmp.getSize().get(1)==Double.MIN_VALUE)
            shapeHight = 0;
        double shapeLeft = tmp.getPos().get(0) * 1000;
        double shapeTop = tmp.getPos().get(1) * 1000;   

        // These fields are stored for the next createPlineObj or createAnnotationLineObj call.
        this.coordsize = shapeWidth+" "+shapeHight;
        this.coordorigin = shapeLeft+" "+shapeTop;

        if(tmp instanceof TextObj){
            TextObj mytext = (TextObj)tmp;
            double pos_x = shapeLeft;
            switch(mytext.getAlign()){
                // Attention In the case of center and right the the pos is the pos in case of left and has to be converted during createing process
                case 0: pos_x = shapeLeft-(mytext.getBBox().getSize().get(0)/2)*1000;
                        break;
                case 2: pos_x = shapeLeft-(mytext.getBBox().getSize().get(0))*1000;
                        break;
                default: break;
            }

            String font_style="normal";

            switch(mytext.getFontStyle()){
                case 2: font_style="italic";
                        break;
                case 3: font_style="italic";
                        break;
                default: break;
            }

            String fontFamily = convertFontName(mytext.getFontName());
            int fontsize = mytext.getFontSize();

            transformed_pos = transformPos(pos_x,shapeTop,shapeWidth,shapeHight);
            // The top is given as the text position minus its height, so the position is treated
            // as the text's lower edge.
            return "position:absolute;left:"+pos_x+";top:"+(shapeTop-shapeHight)+";width:"+shapeWidth+";height:"+shapeHight+";visibility:"+visibility+";"+" font-style:"+font_style+"; font-family:"+fontFamily+"; text-align:left ; color:"+ColorHelper.RGBToHexString(mytext.getColor())+"; font-size:"+fontsize+keep_layer;
       }
       else if((tmp instanceof AnnotationPlineObj)||(tmp instanceof AnnotationLineObj)){
           // Annotation lines fill a 1000 by 1000 box at the origin, because their points are
           // already given in scaled absolute coordinates.
           return "position:absolute;left:"+0+";top:"+0+";width:1000;height:1000;visibility:"+visibility+keep_layer;
       }
       else if((tmp instanceof AnnotationRectObj)||(tmp instanceof AnnotationOvalObj)){
            transformed_pos = transformPos(shapeLeft,shapeTop,shapeWidth,shapeHight);
            return "position:absolute;left:"+(transformed_pos.get(0))+";top:"+transformed_pos.get(1)+";width:"+Math.abs(shapeWidth)+";height:"+Math.abs(shapeHight)+";visibility:"+visibility+keep_layer;
       }

       else{            
             return "position:absolute;left:"+shapeLeft+";top:"+shapeTop+";width:"+shapeWidth+";height:"+shapeHight+";visibility:"+visibility+keep_layer;
       }
    }    
     
    /**
     * Ceates the tags for resizing of an Obj by animate changes. Two animate tags are
     * needed here: the first animate tag for the width and the second animate tag for the height.
     * @param my_Attlist List of the widths and heights.
     * @param latestElement element, where the animation tags must inserted
     * @param newElement element to which the attributs must be set.
     * @param id String of the attibute id.
     * @param animatable_object object for wich the resize animation is created. 
     * @param begin starting timestep
     * @param duration duration of the animation
     * @param repeatCount repeat count of the animation
     * @return latestElement
     */
    public Element fulfilAnimationResize(Vector my_Attlist,Element latestElement,Element newElement,String id,Item animatable_object,long begin, long duration,DPair current,String repeatCount){
        StringBuffer tmp_buffer1 = new StringBuffer(); 
        StringBuffer tmp_buffer2 = new StringBuffer(); 
        String valuesSize1="";
        String valuesSize2="";      
        double width=0;
        double hight=0;
        Vector transPos = new Vector();
        
        DTuple my_dtuple; 
        Enumeration e = my_Attlist.elements();
        while(e.hasMoreElements()){
            my_dtuple= (DTuple) e.nextElement();
            width=my_dtuple.get(0);
            hight=my_dtuple.get(1);
            
            // Each size step gets a matching shifted position, so a negative width or height keeps
            // the shape's upper left corner where it should be; this list only feeds the extra
            // motion for annotation rectangles and ovals.
            transPos.addElement(transformPos(animatable_object.getPos().get(0),animatable_object.getPos().get(1), width, hight));
            if(e.hasMoreElements()){
                // Negative sizes are written as their absolute value, because the sign is handled
                // by the position shift above. Values are scaled by 1000, as in 0.25 giving 250.0.
                tmp_buffer1.append(Math.abs(width*1000)).append(" ; ");
                tmp_buffer2.append(Math.abs(hight*1000)).append(" ; ");
            }
            else{
                 tmp_buffer1.append(Math.abs(width*1000));
                 tmp_buffer2.append(Math.abs(hight*1000));
                }
        }
        valuesSize1=tmp_buffer1.toString();
        valuesSize2=tmp_buffer2.toString();  
        newElement.setAttribute("begin",Long.toString(begin)+"ms");
        newElement.setAttribute("dur",Long.toString(duration)+"ms");
        newElement.setAttribute("repeatCount",repeatCount);

        // The clone is made after begin, dur and repeatCount are set, so both tags share the
        // timing; only attributeName, values and id differ afterwards.
        Node my_clone_element = newElement.cloneNode(false);         
        newElement.setAttribute("attributeName","width");
        newElement.setAttribute("values",valuesSize1); 
        newElement.setAttribute("id",id+"_size1");
        
        
        ((Element)my_clone_element).setAttribute("attributeName","height");
        ((Element)my_clone_element).setAttribute("values",valuesSize2); 
        ((Element)my_clone_element).setAttribute("id",id+"_size2");
        latestElement.insertBefore(newElement,null); 
        latestElement.insertBefore((Element)my_clone_element,null);
        
        if((animatable_object instanceof AnnotationRectObj)||(animatable_object instanceof AnnotationOvalObj)){        
            // The motion is created with the same begin and duration; the attributes below set
            // them again in the same form.
            Element transMove=creatAnimationMotion(transPos, animatable_object, begin, duration, repeatCount);
            transMove.setAttribute("begin",Long.toString(begin)+"ms");
            transMove.setAttribute("dur",Long.toString(duration)+"ms");
            latestElement.insertBefore(transMove,null);
        }        
        
        return latestElement;
    }
            
    /**
     * Creates the Tag for the animation of one point.
     */
    public Element creatFreeHandAnimation(long firstTimeStamp,Vector values,Vector timestamp, long duration,Obj obj){
        DPair singlevalue=null;
        String dummy="";
        String points="";
        StringBuffer tmp_buffer = new StringBuffer();
        StringBuffer tmp_points = new StringBuffer();
        String keytimes = getKeyTimes(timestamp,firstTimeStamp,duration);
        long akt=firstTimeStamp;

    	Enumeration e =values.elements();
        while(e.hasMoreElements()){	
            Vector my_value = (Vector)e.nextElement();
            Enumeration e2 =my_value.elements();
			while(e2.hasMoreElements()){
				singlevalue = (DPair)e2.nextElement();           
            	tmp_buffer.append(" ").append(df2.format(singlevalue.get(0)*1000)).append(",").append(df2.format(singlevalue.get(1)*1000));
			}  
            // Each value's point list is separated from the next by " ; ", and the buffer is
            // cleared so the next list starts empty.
            if(e.hasMoreElements())
    	        tmp_points.append(tmp_buffer.toString()).append(" ; ");
            else
    	        tmp_points.append(tmp_buffer.toString());
    	   	tmp_buffer.delete(0,tmp_buffer.length());
		}
        points = tmp_points.toString();        
        
    	Element newElement= doc.createElement("t:animate");   
    	setAttrGlobal(newElement);  
        newElement.setAttribute("attributeName","points");
        newElement.setAttribute("values",points);        
        if(!keytimes.equals(""))
            newElement.setAttribute("keyTimes",keytimes);
        newElement.setAttribute("begin",firstTimeStamp+"ms");
        // A duration of 0 or less leaves out dur.
        if(duration>0)
    		newElement.setAttribute("dur",duration+"ms");    		

    	return newElement;
	}
            
     /**
     * Ceates the animation of the path attribute from the polyline timelist. From the SMIL
     * a translation into Path Tag ist necessary.
     * @param my_Attlist List of points necessary for Animation.     
     * @param geometrie_index number of points of one path.
     * @param animatable_object object for which the path geomety has to be initialised. 
     * @param latestElement for the new tag, must be inserted in the document.
     * @param begin starting timestep
     * @param duration duration of the animation     
     * @param repeatCount repeat count of the animation
     * @return the new Animation
     */         
    public Element createGeometrieAnimation(Vector my_Attlist,int geometrie_index,Item animatable_object,Element latestElement,long begin, long duration,String repeatCount){
    String values="";
    int counter_for_one=0;
    int counter=0;
    StringBuffer tmp_buffer = new StringBuffer();

    Element newElement= doc.createElement("t:ANIMATE");  
    
    DTuple my_dtuple; 
    Enumeration e = my_Attlist.elements();
    while(e.hasMoreElements()){
    	my_dtuple = (DTuple)e.nextElement();  
    	// Every path in the values list starts with a move to its first point and switches to line
    	// mode before the second point, as in "m 0,0 l 1000,0, 1000,1000".
    	if(counter_for_one == 0)
    	    tmp_buffer.append(" m ");
    	if(counter_for_one == 1)
    	    tmp_buffer.append(" l ");
    	counter_for_one++;
        tmp_buffer.append(df2.format(my_dtuple.get(0)*1000)).append(",").append(df2.format(my_dtuple.get(1)*1000));
        counter++;
        // Integer division is non-zero once counter reaches geometrie_index, so this closes one
        // path per geometrie_index points. With a geometrie_index of 0 the division throws an
        // ArithmeticException.
        if(((counter/geometrie_index)!= 0)){
	    if(animatable_object instanceof  PolygonObj)
	    	tmp_buffer.append(" x e");   
	    if(e.hasMoreElements())
                tmp_buffer.append(";");
            counter = 0;
            counter_for_one = 0;
        }
        else{               
            // No comma follows the first point of a path, since the " l " is appended before the
            // next point instead.
            if(e.hasMoreElements())
            if(!(counter_for_one == 1))
        	tmp_buffer.append(", ");
    	}
    }
    counter_for_one =0;
    values = tmp_buffer.toString();          
    setAttrGlobal(newElement);
    newElement.setAttribute("attributeName","path");
    newElement.setAttribute("begin",Long.toString(begin)+"ms");
    newElement.setAttribute("dur",Long.toString(duration)+"ms");
    newElement.setAttribute("repeatCount",repeatCount); 
    newElement.setAttribute("values",values); 
    newElement.setAttribute("targetElement",animatable_object.getName().replace('.','_'));
    return newElement;
    }
            
    /**
     * Creates the animate tags for resizing an object over the given timestamps.
     * @param values list of the sizes
     * @param latestElement element, where the animation tags must inserted
     * @param obj object for which the animation is created.     
     * @param id String of the attibute id.
     * @return latestElement
     */ 
    public Element SetSize(Vector values,Element latestElement,Item obj,String id,long firstTimeStamp,long duration, DPair current, Vector timestamp){
        Element newElement = createAnimationResize();        
        String id_="";
        String points="";
    	String keytimes = getKeyTimes(timestamp,firstTimeStamp,duration);
    	    
        // An empty keytimes string means no keyTimes attribute is set.
        if(!keytimes.equals(""))
            newElement.setAttribute("keyTimes",keytimes);
	
        newElement.setAttribute("begin",firstTimeStamp+"ms");
        newElement.setAttribute("dur",duration+"ms");
	    latestElement=fulfilAnimationResize(values,latestElement,newElement,id,obj,firstTimeStamp,duration,current,"1");

    	return latestElement;
	}
            
    public Element SetPos(Vector values,Element latestElement,Item obj,String id,long firstTimeStamp,long animate_duration, DPair current,DPair currentsize, Vector Timestamp){
        return null;
    }
    
    public void SetText(Vector attrList,Element latest,String id){       
    }
    
    public void z_index_low(Element latest,long begin,String parent_id,String id){        
    }
    
    public void z_index_raise(Element latest,long begin,String parent_id,String id){        
    }
    
    public void OwnerLineEvent(Vector attrList,Element latest,String id){
    }
    
    public void OwnerEvent(AbsoluteTrans absTrans,Element latest,String id){        
    }
    
    public Document getDocument(){
        return doc;
    }

    
    public String getColor(DTuple color){
        return ColorHelper.RGBToHexString(color);
    }
    
    public String getColor(Color color){
        return ColorHelper.RGBToHexString(color);
    }  

    /**
     * build fom given timestamps the keytimes taag
     * @param Timestamp Vector of timestamps, for which the vml animation should be created     
     * @return list of " ; " separated time steps
     */ 
    private String getKeyTimes( Vector Timestamp,long firstTimeStamp,long duration){
    	StringBuffer tmp_buffer = new StringBuffer();
    	Long keyframe;
    	if(Timestamp.size()>1){
    	    Enumeration e = Timestamp.elements();
    	    if(e.hasMoreElements()){
    	        keyframe = (Long)e.nextElement();
    	        // Each keytime is the timestamp's offset from the first timestamp divided by the
    	        // duration. Example: first 1000, duration 2000, stamp 2000 gives 0.5. A single
    	        // timestamp gives an empty string, and a zero duration gives Infinity or NaN.
    	        tmp_buffer.append(((double)(keyframe.longValue()-firstTimeStamp))/((double)duration));
    	    }
    	    while(e.hasMoreElements()){
    	        keyframe = (Long)e.nextElement();
    	        tmp_buffer.append(" ; ");
    	        tmp_buffer.append(((double)(keyframe.longValue()-firstTimeStamp))/((double)duration));
    	    }
    	}
    	return tmp_buffer.toString();
    }
            
    /**
     * builds form given list of Dtuple Color String
     * @param my_Attlist Vector of colors as Objects of DTuple.     
     * @return list color list as String
     */ 
    private String getValues(Vector my_Attlist){
        String values="";       
        DTuple my_dtuple; 
        Enumeration e = my_Attlist.elements();
        if(e.hasMoreElements()){
            my_dtuple = (DTuple)e.nextElement();
            values = values + getColor(my_dtuple);
        }
        while(e.hasMoreElements()){
            my_dtuple = (DTuple)e.nextElement();
            values = values + " ; ";
            values = values + getColor(my_dtuple);
        }
        
        return values;
    }

    /**
     * sets the global attributes for animation nodes
     * @param newElement element to set
     */
    private Element setAttrGlobal(Element newElement){
        newElement.setAttribute("calcMode",calcMode);
        newElement.setAttribute("fill",fill);
        newElement.setAttribute("origin",origin);
        return newElement;
    }

     /**
     * sets the global attributes for NODES
     * @param newElement element to set
     * @param id id attibute string
     * @param strokecolor strokecolor attibute string
     * @param vml_style_mutual style attibute string
     */
    private Element setAttrGlobal(Element newElement,String id,String strokecolor, String vml_style_mutual){
        newElement.setAttribute("style",vml_style_mutual);
        newElement.setAttribute("id",id);
        newElement.setAttribute("strokecolor",strokecolor);
        newElement.setAttribute("class",vmlclass);       
        return newElement;
    } 

    /**
     * Shifts the position by a negative width or height, so that the shape
     * is placed at its upper left corner.
     */
    private DPair transformPos(double pos_x, double pos_y,double width, double height){
        double tmp1=0;
        // For a negative width the factor is 1, so the position moves left by the width; for a
        // positive width it is 0. Example: pos 2000, width -500 gives 1500; width 500 gives 2000.
        tmp1=width*((Math.abs(width)-width)/(2*Math.abs(width)));        
        double tmp2=0;
        tmp2=height*((Math.abs(height)-height)/(2*Math.abs(height)));
        
        double x=pos_x+tmp1;
        double y=pos_y+tmp2;     
        
        // A zero width makes the factor 0/0, which gives NaN, so the position is kept as it is.
        if(Double.isNaN(tmp1))
            x=pos_x;
        
        if(Double.isNaN(tmp2))
            y=pos_y;
        
        return new DPair(x,y);
    }
 
    /**
     * Creates such basic Aministration, which are needed to run VML script Objecte
     * and the comments fur start and end.
     */
    public Document createTamplate(Document doc){
        // The script panel is placed 300 units below the bottom of the root group.
        String top=Double.toString(height_root+300);

        // The first child must be an Element, because the cast fails otherwise; it is moved under
        // a new root element.
        Element latestElement = (Element)doc.getFirstChild();
        // the scroll bars act on the root group
        String alrolia_CompPanel1= "\""+latestElement.getAttribute("id")+"\"";

        String start_tmp = "<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.0 Transitional//EN'> " +
                               " <HTML XMLNS:t ='urn:schemas-microsoft-com:time' ; " +
                               " XMLNS:v='urn:schemas-microsoft-com:vml';>"+
                               " <HEAD><TITLE>cONVERTED</TITLE>"+
                               "<STYLE>" +
                               ".time {behavior: url(#default#time2);} .vml {behavior: url(#default#VML);} </STYLE><?"+
                               "IMPORT namespace='t' implementation='#default#time2'> " +
                               "<?IMPORT namespace='v' implementation='#default#VML'> </HEAD><BODY>";
                                
        // Scruptpanel for interaktiv VML Objecte
        // VML Scriptscrollbar feldes                         
        StringBuffer vsbscript =new StringBuffer("<v:group id='jedasscriptpanel' style='"+
                            "position:absolute;" +
                            "left:0;" +
                            "top:"+top+";"+
                            "width:500;height:500;z-index:0"+
                            "'> ");
        vsbscript.append("\n");
        vsbscript.append("<HR size='3' /> \n");
        vsbscript.append("Use the scrollbar to rotate the animation. \n"); 
        vsbscript.append("<OBJECT classid=CLSID:DFD181E0-5E2F-11CE-A449-00AA004A803D "); 
        vsbscript.append("height = 15 width = 150 id=MyScroll> \n"); 
        vsbscript.append("<PARAM NAME='MousePointer' VALUE='16'> \n"); 
        vsbscript.append("<PARAM NAME='Orientation' VALUE='0'> \n"); 
        vsbscript.append("<PARAM NAME='Min' VALUE='0'> \n"); 
        vsbscript.append("<PARAM NAME='Max' VALUE='36'> \n"); 
        vsbscript.append("<PARAM NAME='Position' VALUE='0'> \n"); 
        vsbscript.append("</OBJECT> \n"); 
        vsbscript.append("<BR> \n"); 
        vsbscript.append("Use the scrollbar to change width. \n"); 
        vsbscript.append("<OBJECT classid=CLSID:DFD181E0-5E2F-11CE-A449-00AA004A803D "); 
        vsbscript.append("height = 15 width = 150 id=MyScroll2> \n"); 
        vsbscript.append("<PARAM NAME='MousePointer' VALUE='16'> \n"); 
        vsbscript.append("<PARAM NAME='Orientation' VALUE='1'> \n"); 
        vsbscript.append("<PARAM NAME='Min' VALUE='0'> \n"); 
        vsbscript.append("<PARAM NAME='Max' VALUE='100'> \n"); 
        vsbscript.append("<PARAM NAME='Position' VALUE='50'> \n"); 
        vsbscript.append("</OBJECT> \n");
        vsbscript.append("<BR> Use the scrollbar to change height. \n");
        vsbscript.append("<OBJECT classid=CLSID:DFD181E0-5E2F-11CE-A449-00AA004A803D ");
        vsbscript.append("height = 15 width = 150 id=MyScroll3> \n"); 
        vsbscript.append("<PARAM NAME='MousePointer' VALUE='16'> \n");
        vsbscript.append("<PARAM NAME='Orientation' VALUE='1'> \n"); 
        vsbscript.append("<PARAM NAME='Min' VALUE='0'> \n"); 
        vsbscript.append("<PARAM NAME='Max' VALUE='100'> \n"); 
        vsbscript.append("<PARAM NAME='Position' VALUE='50'> \n");

        vsbscript.append("</OBJECT> \n");
        vsbscript.append("<SCRIPT ID='SWMSCRIPT' LANGUAGE='VBScript'> \n"); 
        vsbscript.append("Dim Pr \n");
        vsbscript.append("Set Pr = document.all(").append(alrolia_CompPanel1).append(") \n");
        vsbscript.append("Sub MyScroll_Change() \n"); 
        vsbscript.append("Pr.Rotation = MyScroll.Value * 10 \n"); 
        vsbscript.append("End Sub \n");
        vsbscript.append("Sub MyScroll2_Change() \n");
        // Each slider step away from the middle value 50 changes the width by 7, starting from the
        // root width. Example: position 60 adds 70.
        vsbscript.append("Pr.Style.Width =  ((MyScroll2.Value-50)  * 7) +").append(Double.toString(width_root)).append(" \n");
        vsbscript.append("End Sub \n");
        vsbscript.append("Sub MyScroll3_Change() \n");
        vsbscript.append("Pr.Style.height = ((MyScroll3.Value-50)  *7) +").append(Double.toString(height_root)).append(" \n"); 
        vsbscript.append("End Sub \n"); 
        vsbscript.append("</SCRIPT> \n");

        // scriptpanel
        vsbscript.append("</v:group> \n");

        String end_tmp0 = "</BODY> </HTML>";
        String end_tmp = vsbscript +end_tmp0;

        Element root= doc.createElement("root");
        root.insertBefore(latestElement,null);
        doc.insertBefore(root,null);    
        // The HTML head and the script panel are stored as comments before and after the content,
        // so the DOM stays a single XML tree.
        root.insertBefore(doc.createComment(start_tmp),latestElement);
        root.insertBefore(doc.createComment(end_tmp),null);
        return doc;
    
    }
    
}
