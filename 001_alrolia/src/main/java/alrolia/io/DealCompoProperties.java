/*
 * Turns a composite's items into XML elements, layer by layer, and recurses into nested
 * composites. DealingLayers walks the bottom, middle and top queues in that order, from firstItem
 * through nextItem until null, and passes layer index 0, 1 or 2 to CreateObjects. CreateObjects
 * builds a shared style string and visibility element for each item. It then either opens a group
 * and recurses with a new DealCompoProperties for the nested properties, or picks a create method
 * of xml_format by the item's concrete type.
 */
package alrolia.io;

import alrolia.ArcObj;
import alrolia.Composite;
import alrolia.CompositeProperties;
import alrolia.DPair;
import alrolia.GraphObj;
import alrolia.Item;
import alrolia.Obj;
import alrolia.OvalObj;
import alrolia.PlineObj;
import alrolia.RectObj;
import alrolia.TextObj;
import alrolia.annotate.AnnotationLineObj;
import alrolia.annotate.AnnotationPointerObj;
import alrolia.annotate.AnnotationTargetObj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DealCompoProperties {

	/**
	 * Properties whose three queues supply the items to write.
	 */
	private CompositeProperties cp;
	/**
	 * Element factory shared with every nested DealCompoProperties created during recursion.
	 */
	private xmlFormat xml_format;
	
	public DealCompoProperties(CompositeProperties cp, xmlFormat xml_format) 
	{
		this.cp = cp;
		this.xml_format = xml_format;
	}
	
	/**
	 * Each item is attached under latestElement, and the same doc is returned.
	 */
	public Document DealingLayers(Document doc, Element latestElement) 
	{
		Element CurrentElement = latestElement;
		int i = 0;
		Item tmp = cp.queueBottom.firstItem();
		long composit_id= cp.compositeID;
		// bottom layer
		while(tmp != null) 
		{
			CreateObjects(tmp, 0, doc, latestElement, 0L);			
			tmp = cp.queueBottom.nextItem();
			i++;
		}
		// Resets latestElement to the caller's element so each layer starts from the same parent.
		latestElement = CurrentElement;
		i = 0;
		tmp = cp.queue.firstItem();
		// middle layer
		while(tmp != null) 
		{
			CreateObjects(tmp, 1,doc, latestElement, 0L);
			tmp = cp.queue.nextItem();
			i++;
		}
		latestElement = CurrentElement;
		i = 0;
		tmp = cp.queueTop.firstItem();
		// top layer
		while(tmp != null) 
		{
			CreateObjects(tmp, 2,doc, latestElement, 0L);															
			tmp = cp.queueTop.nextItem();
			i++;
		}		
		return doc;
	}
	
	/**
	 * at is a time value; DealingLayers always passes 0L.
	 */
	Document CreateObjects(Item tmp, int keeplayer, Document doc, Element latestElement, long at) 
	{
		Element newElement;
		Document my_doc = doc;
		Element anim_visibility = xml_format.createAnimationVisibility(true, at);
		String vml_style_mutual = xml_format.getStyleMutual(tmp, at, true, keeplayer);
		
		// Handle Composit:		
		if(tmp instanceof Composite)
		{
			try {
				// Dots in names become underscores, so "a.b" becomes "a_b".
				newElement = xml_format.createGroup(vml_style_mutual, tmp.getName().replace('.', '_'), 
						at, anim_visibility, latestElement);
				// Nested items go under the new group. If creating the group throws, a message is
				// printed and they go under the outer element instead.
				latestElement = newElement;
			}catch (Exception e) {
				System.out.println("Could not create a Group-Element : instance of: "+e);
			}
			
			DealCompoProperties my_DealCompoProperties = 
				new DealCompoProperties( (CompositeProperties) tmp.getProperties(), xml_format);
			
			// Recursion writes the nested composite's own three layers into the same doc.
			my_doc = my_DealCompoProperties.DealingLayers(doc, latestElement);
		}
		else{
			Obj alrolia_obj= (Obj)tmp;
			String obj_id= alrolia_obj.getName().replace('.', '_');		
			String strokecolor = xml_format.getColor(alrolia_obj.getColor() );
			
			DPair[] objgeometrie= alrolia_obj.getGeometry();		
		
			if(tmp instanceof GraphObj)
			{
				GraphObj alrolia_GraphObj = (GraphObj) tmp;
				String filled= Boolean.toString(alrolia_GraphObj.isFilled());
				// Unfilled shapes still get white as their fill colour.
				String fillcolor= "#ffffff";
				if(alrolia_GraphObj.isFilled())
					fillcolor= xml_format.getColor( alrolia_GraphObj.getFillColor() );	
				
				if(tmp instanceof RectObj)
				{
					newElement = xml_format.createRect(obj_id, fillcolor, strokecolor, filled, vml_style_mutual, at,
							anim_visibility, latestElement);
					latestElement = newElement;
				}
				else if(tmp instanceof OvalObj)
				{
					newElement = xml_format.createOval(obj_id, fillcolor, strokecolor, filled, vml_style_mutual, at,
							anim_visibility, latestElement);
					latestElement = newElement;
				}
				else if(tmp instanceof ArcObj)
				{					
					ArcObj arcObj= (ArcObj)tmp;
					
					DPair angles = arcObj.getAngles(); 
					newElement = xml_format.createArc(obj_id, fillcolor, strokecolor, filled, vml_style_mutual, angles, at,
							anim_visibility, latestElement);
					latestElement = newElement;
				}
				else if(tmp instanceof TextObj)
				{
					TextObj myText= (TextObj)tmp;
					newElement = xml_format.createText(obj_id, vml_style_mutual, myText.getText(),
							at, anim_visibility, latestElement);
					latestElement = newElement;
				}
				else if(tmp instanceof PlineObj)
				{					
					newElement = xml_format.createPlineObj(obj_id, fillcolor, strokecolor, filled,
							vml_style_mutual, tmp, at, anim_visibility, latestElement);
					latestElement = newElement;
				}		
					
			} /*end of graphObj*/
			
			// Annotation lines are checked apart from the GraphObj branch and get the geometry and
			// an arrow flag.
			if(tmp instanceof AnnotationLineObj)
			{
				newElement = xml_format.createAnnotationLineObj(obj_id, 
						strokecolor, ((AnnotationLineObj)tmp).isArrowMode(), vml_style_mutual, objgeometrie, at, anim_visibility,
						latestElement, tmp);				
				latestElement = newElement;				
			}	
			if(tmp instanceof AnnotationPointerObj)
			{
				
			}
			if(tmp instanceof AnnotationTargetObj)
			{
				
			}			
		}
		// For a composite this is the doc returned by the recursive call; otherwise it is the doc
		// passed in.
		return my_doc;
	}
		

}
