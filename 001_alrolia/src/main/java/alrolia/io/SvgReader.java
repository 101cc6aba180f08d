/*
 * Builds an animated scene from a parsed SVG DOM tree. traverse walks the elements depth-first,
 * and the attribute reader fills shared per-element fields such as position, size, style, points
 * and transform matrix. Each g or shape element is handed to the creator with those fields, the
 * current composite and its collected animations. Animation children become Transformation,
 * Animate and Set objects; the transformations are sorted and merged before the others are
 * appended. Because the attribute reader resets the fields for every element, a shape must be
 * created before its children are visited, and traverse keeps that order.
 */
package alrolia.io;

import java.util.Arrays;
import java.util.Vector;

import alrolia.CompPanel;
import alrolia.Composite;
import alrolia.Scheduler;
import alrolia.math.Matrix;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgReader {
	/**
	 * width_root and height_root hold the size of the svg root element. They survive the
	 * per-element reset and are passed to every creator call.
	 */
	private double width_root=1.0,height_root=1.0,width=1.0,height=1.0;
	private double	x=0.0,y=0.0,rx=0.0,ry=0.0,cx=0.0,cy=0.0;
	private int points_len=0;
	private String style="";
	private double[] points;
	private Node node;
	private creator cor;
	/**
	 * Transform of the element being read; the attribute reader resets it to the identity and then
	 * multiplies in its transform attribute.
	 */
	private Matrix matr= new Matrix(3);
	
	/**
	 * disper is passed to the creator; SvgPlayer later reads its entries back as dispatchers.
	 */
	public SvgReader(Scheduler scheduler, CompPanel panel, Node node,Vector disper){
		cor=new creator(scheduler,disper);
		if(node != null)
			traverse(node, panel);
	}
	
	public void traverse(Node node,Composite panel){
		if(node==null)
			return;
		int type = node.getNodeType();
		switch(type){
			// A Document is unwrapped to its root element, so the result of a parse can be passed
			// in directly.
			case Node.DOCUMENT_NODE:
				traverse(((Document) node).getDocumentElement() ,panel);
				break;
			case Node.ELEMENT_NODE:
				NamedNodeMap attrs = node.getAttributes();
				NodeList children = node.getChildNodes();
				String nodename = node.getNodeName();
				boolean isSvgNode = false;
				if(nodename.equals("svg")){isSvgNode = true;}
				// Attributes are read first because they overwrite the shared fields that the
				// shape branches below use; only the svg element updates the root size.
				if(attrs != null){
					dealAttrs(attrs, isSvgNode);
				}
				Vector animvect = getAnimation(children);
				// A g element replaces panel with a new composite, so its children are added
				// inside the group rather than to the parent.
				if(nodename.equals("g")){
					panel=cor.createAlroliaCompPanel(panel,width_root, height_root, animvect, matr);
				}else if(nodename.equals("rect")){
					// Shapes are described by a 3x3 row-major matrix whose diagonal holds the size
					// and whose last column holds the position.
					Matrix properties=new Matrix(3,3);
					double values[]={
						width, 0.0, x,
						0.0, height, y,
						0.0, 0.0, 1.0
					};
					properties.setMatrix(values);
					cor.createAlroliaRect(panel, properties,
										style,width_root, height_root, animvect, matr);
				}else if(nodename.equals("ellipse")){
					// The ellipse becomes its bounding box: for cx=50 and rx=10 the width is 20
					// and the left edge is 40.
					Matrix properties=new Matrix(3,3);
					double values[]={
						2*rx, 0.0, cx-rx,
						0.0, 2*ry, cy-ry,
						0.0, 0.0, 1.0
					};
					properties.setMatrix(values);
					cor.createAlroliaOval(panel, properties,
										style,width_root, height_root, animvect, matr);
				}else if(nodename.equals("text")){
					// The text content is taken from the element's first child node.
					String text=node.getFirstChild().getNodeValue();
					Matrix properties=new Matrix(3,3);
					double values[]={
						width, 0.0, x,
						0.0, height, y,
						0.0, 0.0, 1.0
					};
					properties.setMatrix(values);
					cor.createAlroliaText(panel, properties,
										style,width_root, height_root, animvect, matr,text);
				}else if(nodename.equals("polyline")){
					// points holds a 3 by n row-major matrix with one column per point.
					Matrix properties=new Matrix(3,points_len/3);
					properties.setMatrix(points);
					cor.createAlroliaPlineObj(panel, properties,
										style,width_root, height_root, animvect, matr,false);
				}else if(nodename.equals("polygon")){
					Matrix properties=new Matrix(3,points_len/3);
					properties.setMatrix(points);
					cor.createAlroliaPlineObj(panel, properties,
										style,width_root, height_root, animvect, matr,true);
				}else if(nodename.equals("line")){
					// Here the diagonal carries the end point x2, y2, where the other shapes carry
					// their size.
					Matrix properties=new Matrix(3,3);
					double values[]={
						width, 0.0, x,
						0.0, height, y,
						0.0, 0.0, 1.0
					};
					properties.setMatrix(values);
					cor.createAlroliaLineObj(panel, properties,
										style,width_root, height_root, animvect, matr);
				}
				
				if(children != null){
					int len = children.getLength();
					for(int i=0;i<len;i++){
						// Text nodes and animateTransform children are skipped, since getAnimation
						// has already read the latter. The possibly replaced panel is passed down,
						// so the descendants of a g go into its composite.
						if(children.item(i).getNodeType() != Node.TEXT_NODE && !children.item(i).getNodeName().equals("animateTransform")){
							traverse(children.item(i),panel);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Collects the animation children of one element. The result holds the merged transformations
	 * first, then the animate entries and then the set entries, the last two in document order.
	 */
	private Vector getAnimation(NodeList children){
		Vector result=new Vector();
		Vector tmp=new Vector();
		Vector tmp_A=new Vector();
		Vector tmp_S=new Vector();
		Transformation tmptrans=null;
		Animate tmp_A_animate=null;
		Set tmp_S_set=null;
		if(children != null){
			int len = children.getLength();
			for(int i=0;i<len;i++){
				if(children.item(i).getNodeName().equals("animateTransform")){
					// Transformations with a negative begin or a non-positive dur come back null
					// and are dropped.
					tmptrans=(Transformation)dealAttrs(children.item(i),"animateTransform");
					if(tmptrans!=null)
						tmp.add(tmptrans.clone());
				}else if(children.item(i).getNodeName().equals("animate")){
					tmp_A_animate = (Animate)dealAttrs(children.item(i),"animate");
					if(tmp_A_animate!=null)
						tmp_A.add(tmp_A_animate);
					
				}else if(children.item(i).getNodeName().equals("set")){
					tmp_S_set = (Set)dealAttrs(children.item(i),"set");
					if(tmp_S_set!=null)
						tmp_S.add(tmp_S_set);
				}
			}
		}
		
		Object[] translist = tmp.toArray();
		// A fresh Transformation serves as the comparator, so the list is ordered before
		// neighbours are merged.
		Arrays.sort(translist,new Transformation());
		tmp.removeAllElements();
		for(int i=0;i<translist.length;i++){
			tmp.addElement((Transformation)translist[i]);
		}
		
		result=applyTransformation(tmp);
		translist = null;
		translist = tmp_A.toArray();
		for(int i=0;i<translist.length;i++){
			result.addElement((Animate)translist[i]);
		}
		translist = null;
		translist = tmp_S.toArray();
		for(int i=0;i<translist.length;i++){
			result.addElement((Set)translist[i]);
		}
		return result;
	}
	
	/**
	 * Folds the sorted list pairwise and empties vec as it goes. When the head matches the next
	 * entry, the two are replaced by their merge, which is carried on. Otherwise the head is
	 * emitted and the next entry is replaced by the two-argument merge with it. Example: for A, B,
	 * C with A matching B, vec becomes AB, C; if AB does not match C, AB is emitted, then the
	 * merge of AB into C is emitted last.
	 */
	private Vector applyTransformation(Vector vec){
		Vector tmp=new Vector();
		int vectsize=0;
		Transformation firstelement=null,elementAtIndex=null;
		boolean is_merged=false;
		int count=0;
		
		vectsize=vec.size();
		while(vectsize>0){
			is_merged=false;
			firstelement = (Transformation)vec.firstElement();
			vec.removeElementAt(0);
			vectsize=vec.size();
			
			if(vectsize>0 && !is_merged){
				elementAtIndex = (Transformation)vec.elementAt(0);
				if(firstelement.match(elementAtIndex)){
					vec.removeElementAt(0);
					vec.add(0,firstelement.merge(elementAtIndex));
					is_merged=true;
				}
			}
			if(!is_merged){
				tmp.add(firstelement.clone());
				if(vectsize>0){
					firstelement=firstelement.merge((Transformation)vec.firstElement(),"");
					vec.removeElementAt(0);
					vec.add(0,firstelement.clone());
				}
			}
			vectsize=vec.size();
		}
		return tmp;
	}
	
	/**
	 * Reads the SMIL timing and value attributes of one animation element. Unset attributes stay
	 * empty, except fill, additive and accumulate, which start at their SMIL defaults. Any other
	 * name returns null.
	 */
	private Object dealAttrs(Node node,String name){
		String begin="",dur="",from="",to="",attributename="",type="",repeatcount="";
		String fill="remove",additive="replace",accumulate="none";
		String by="",values="",keyTimes="",keySplines="";
		Attr attr;
		int mode=0;
		
		NamedNodeMap attrs = node.getAttributes();
		int len = attrs.getLength();
		for(int i=0; i<len;i++){
			attr = (Attr)attrs.item(i);
				if(attr.getNodeName().equals("attributeName")){
					attributename = attr.getNodeValue();
				}else if(attr.getNodeName().equals("type")){
					type=attr.getNodeValue();
				}else if(attr.getNodeName().equals("begin")){
					begin=attr.getNodeValue();
				}else if(attr.getNodeName().equals("dur")){
					dur=attr.getNodeValue();
				}else if(attr.getNodeName().equals("from")){
					from = attr.getNodeValue();
				}else if(attr.getNodeName().equals("to")){
					to = attr.getNodeValue();
				}else if(attr.getNodeName().equals("repeatCount")){
					repeatcount=attr.getNodeValue();
				}else if(attr.getNodeName().equals("fill")){
					fill=attr.getNodeValue();
				}else if(attr.getNodeName().equals("additive")){
					additive=attr.getNodeValue();
				}else if(attr.getNodeName().equals("accumulate")){
					accumulate=attr.getNodeValue();
				}else if(attr.getNodeName().equals("by")){
					by=attr.getNodeValue();
				}else if(attr.getNodeName().equals("values")){
					values=attr.getNodeValue();
				}else if(attr.getNodeName().equals("keyTimes")){
					keyTimes=attr.getNodeValue();
				}else if(attr.getNodeName().equals("keySplines")){
					keySplines=attr.getNodeValue();
			}
		}
		if(name.equals("animateTransform")){
			return getTransformation(begin,dur,from,to,type,repeatcount);
		}else if(name.equals("animate")){
			// mode stays 0 unless from and by are both set (1) or values is set (2); values
			// overrides the from/by case.
			if(!from.equals("") && !by.equals("")){mode=1;}
			if(!values.equals("")){mode=2;}
			return new Animate( attributename, begin,  dur,  repeatcount,  fill,  additive,  accumulate,
						from,  to,  by,  values,  keyTimes,  keySplines,  mode);
		}else if(name.equals("set")){
			return new Set( attributename, begin,  dur,  repeatcount,  fill, to);
		}
		return null;
	}
	
	/**
	 * begin and dur are converted by stringHelper.get_parameter, while from and to are
	 * space-separated numbers turned into a matrix of the given type.
	 */
	private Transformation getTransformation(String begin,String dur,String from,String to,String type,String repeatcount){
		long begintmp=0,durtmp=0;
		Matrix fromtmp,totmp;
		Transformation tmp = null;
		begintmp = stringHelper.get_parameter(begin);
		durtmp = stringHelper.get_parameter(dur);
		fromtmp = get_Matrix(from,type,false);
		totmp = get_Matrix(to,type,false);
		if(begintmp>=0 && durtmp>0)
			tmp = new Transformation(fromtmp,totmp,begintmp,durtmp,repeatcount);
		return tmp;
	}

	/**
	 * Resets every per-element field before reading, so a missing attribute takes its default
	 * rather than the previous element's value; width_root and height_root are left alone.
	 */
	private void dealAttrs(NamedNodeMap attrs,boolean isSvgNode){
		//initialize the variables
		width=1.0;
		height=1.0;
		x=0.0;
		y=0.0;
		rx=0.0;
		ry=0.0;
		cx=0.0;
		cy=0.0;
		style="";
		points=null;
		int point_list_len=0;
		points_len=0;
		
		Attr attr;
		int len = attrs.getLength();

		double values[]={
			1.0, 0.0, 0.0,
			0.0, 1.0, 0.0,
			0.0, 0.0, 1.0
		};
		matr.setMatrix(values);
		String tmp="";
		
		for(int i=0;i<len;i++){
			attr = (Attr)attrs.item(i);
			tmp=(attr.getNodeName());
			if(attr.getNodeName().equals("transform")){
				// Splitting on ')' gives one piece per transform, such as 'translate(10 20', which
				// deal_transform recognises by its prefix.
				String transform[]=stringHelper.split(attr.getNodeValue(),")");
				matr=deal_transform(transform,matr);
			}else if(tmp.equals("width") || tmp.equals("x2")){
				width = stringHelper.get_value(attr.getValue());
				if(isSvgNode){width_root=width;}
			}else if(tmp.equals("height") || tmp.equals("y2")){
				height= stringHelper.get_value(attr.getValue());
				if(isSvgNode){height_root=height;}
			}else if(tmp.equals("x") || tmp.equals("x1")){
				x=stringHelper.get_value(attr.getValue());
			}else if(tmp.equals("y") || tmp.equals("y1")){
				y=stringHelper.get_value(attr.getValue());
			}else if(tmp.equals("rx")){
				rx=stringHelper.get_value(attr.getValue());
			}else if(tmp.equals("ry")){
				ry=stringHelper.get_value(attr.getValue());
			}else if(tmp.equals("cx")){
				cx=stringHelper.get_value(attr.getValue());
			}else if(tmp.equals("cy")){
				cy=stringHelper.get_value(attr.getValue());
			}else if(tmp.equals("style")){
				style=attr.getValue();
			}else if(tmp.equals("points")){
				//x-Werte in der ersten, y-Werte in der zweiten Zeile, dritte Zeile 1.0
				String point_list[]=stringHelper.split(attr.getValue()," ");
				point_list_len=point_list.length;
				points_len=point_list_len*3;
				points=new double[points_len];
				// Filling with 1.0 first leaves the third row as the homogeneous coordinate.
				for(int k=0;k<points_len;k++)
					points[k]=1.0;
				String pair[];
				// For '0,0 10,5' n is 2 and points becomes 0,10, 0,5, 1,1.
				for(int j=0;j<point_list_len;j++){
					pair=stringHelper.split(point_list[j],",");
					points[j]=Double.parseDouble(pair[0]);
					points[j+point_list_len]=Double.parseDouble(pair[1]);
				}
			}
		}
	}
	
	/**
	 * Multiplies the matrix on the right by each recognised transform in the listed order; pieces
	 * starting with other words, such as rotate, leave it unchanged.
	 */
	private Matrix deal_transform(String transform[],Matrix tmp){
		String str;
		for(int j=0;j<transform.length;j++){
			str=transform[j].trim();
			if(str.startsWith("translate")){
				tmp = tmp.mult(get_Matrix(str,"translate",true));
			}
			if(str.startsWith("scale")){
				tmp = tmp.mult(get_Matrix(str,"scale",true));
			}
			if(str.startsWith("matrix")){
				tmp = tmp.mult(get_Matrix(str,"matrix",true));
			}
		}
		return tmp;
	}
	
	/**
	 * isTransform selects how the numbers are extracted: from a transform piece via
	 * get_parameters, or from a plain space-separated list such as the from and to values of
	 * animateTransform.
	 */
	private Matrix get_Matrix(String str,String type,boolean isTransform){
		// Other types such as rotate give the identity, as in deal_transform.
		double values[]={
			1.0, 0.0, 0.0,
			0.0, 1.0, 0.0,
			0.0, 0.0, 1.0
		};
		String strlist[];
		if(isTransform){
			strlist=stringHelper.get_parameters(str," ");
		}else{
			strlist=stringHelper.split(str," ");
		}
		
		if(type.equals("translate")){
			values[0]=1.0;values[1]=0.0;values[2]=Double.parseDouble(strlist[0]);
			// With a single translate value, ty stays 0.
			values[3]=0.0;values[4]=1.0;values[5]=strlist.length>1 ? Double.parseDouble(strlist[1]) : 0.0;
			values[6]=0.0;values[7]=0.0;values[8]=1.0;
		}
		if(type.equals("scale")){
			values[0]=Double.parseDouble(strlist[0]);values[1]=0.0;values[2]=0.0;
			// With a single scale value, both axes use it, so a value of 2 gives the diagonal 2,
			// 2, 1.
			values[3]=0.0;values[4]=strlist.length>1 ? Double.parseDouble(strlist[1]) : values[0];values[5]=0.0;
			values[6]=0.0;values[7]=0.0;values[8]=1.0;
		}
		if(type.equals("matrix")){
			// matrix(a b c d e f) is the matrix with rows [a c e], [b d f], [0 0 1].
			values[0]=Double.parseDouble(strlist[0]);values[1]=Double.parseDouble(strlist[2]);values[2]=Double.parseDouble(strlist[4]);
			values[3]=Double.parseDouble(strlist[1]);values[4]=Double.parseDouble(strlist[3]);values[5]=Double.parseDouble(strlist[5]);
			values[6]=0.0;values[7]=0.0;values[8]=1.0;
		}
		Matrix tmp=new Matrix(3,3);
		tmp.setMatrix(values);
		return tmp;
	}
}
