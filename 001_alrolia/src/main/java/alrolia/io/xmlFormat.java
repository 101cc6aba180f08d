package alrolia.io;

import java.awt.Color;
import java.util.Vector;

import alrolia.DPair;
import alrolia.DTuple;
import alrolia.Item;
import alrolia.Obj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 *
 * The Interface defines the scelet for all xml export plugins.<br>
 * It works on a DOM Document and formats it with
 * the exporter specific algorithms to create a valid export string.
 *
 */
public interface xmlFormat {

    /**
     * Is e.g. the <br><code>&lt;svg ...&gt;</code><br> Element for svg.
     * @param title The displayed Document Name.
     * @return The created root element.
     */
    public Element createRootElement(String title);

    /**
     * Creates a new group in the given element in the DOM.<br>
     * The new group will be the last element of parent.
     * @param id The Groups name, some files require unique ids.
     * @param name This sets the displayed Name of the group in the display system.
     * @param time The time the group should become visible.
     * @param parent The parent element in the DOM Tree.
     * @param child The anchor element to insert the new group BEFORE it.
     * If set to <code>null</code> new group will be new last element of parent.
     * @return The ready element with open endtag, which can be filled further with
     * subobjects via <br><code>Node.insertBefore(Node new, Node anchor).</code>
     */
    public Element createGroup(String id, String name, long time, Element parent, Element child);

    /**
     * Creates an open tag for an rectangle. It has to be closed by user with
     * a call to <code>getDocument().appendChild(..)</code>.
     * @param id The objects name, nedded if animations are perfermed.
     * @param name This sets the displayed Name of the rect in the display system.
     * @param x The absolute corner x value.
     * @param y The absolute corner y value.
     * @param style The style Parameter with wrioten if tags like <code>style="height='23'"</code>.
     * @param time Appearence time.
     * @param parent A parent element inside the DOM. If set to <code>null</code> root will be used.
     * @param child Anchor child element to insert the primitive before. If set to <code>null</code> child will be
     * the last element of parent.
     * @return Fully prepeared element with open endtag, which can be filled further with
     * subobjects via <br><code>Node.insertBefore(Node new, Node anchor)</code>.
     */
    public Element createRect(String id, String name, String x, String y, String style, long time, Element parent, Element child);

    /**
     * Same as <code>createRect(..)</code>, but for an oval.
     * @param id The objects name, nedded if animations are perfermed.
     * @param name This sets the displayed Name of the oval in the display system.
     * @param x The absolute corner x value.
     * @param y The absolute corner y value.
     * @param style The style Parameter with wrioten if tags like <code>style="height='23'"</code>.
     * @param time Appearence time.
     * @param parent A parent element inside the DOM. If set to <code>null</code> root will be used.
     * @param child Anchor child element to insert the primitive before. If set to <code>null</code> child will be
     * the last element of parent.
     * @return Fully prepeared element with open endtag, which can be filled further with
     * subobjects via <br><code>Node.insertBefore(Node new, Node anchor)</code>.
     */
    public Element createOval(String id, String name, String x, String y, String style, long time, Element parent, Element child);

    /**
     * Creates a xml structure to draw a pie.
     * @param id The id of the pie, may be needed for animations
     * @param name The name of the pie. For example see <code>createGroup(..)</code>.
     * @param x X-Pos of the topleft corner.
     * @param y Y-Pos of the topleft corner.
     * @param style Style description.
     * @param angles Contains the from and to angles in a Pair.
     * @param time The thime the pie should become visible
     * @param parent A parent element inside the DOM. If set to <code>null</code> root will be used.
     * @param child Anchor child element to insert the primitive before. If set to <code>null</code> child will be
     * the last element of parent.
     * @return The ready element with open endtag, which can be filled further with
     * subobjects via <br><code>Node.insertBefore(Node new, Node anchor)</code>.
     */
    public Element createArc(String id, String name, String x, String y, String style, DPair angles, long time, Element parent, Element child);

    /**
     * Creates a text element.
     * @param id The id of the oblect
     * @param name This sets the displayed Name of the text in the display system.
     * @param content Th actual text message.
     * @param time Time to appear.
     * @param parent Parent element.
     * @param child Before this anchor the element will be inserted.
     * @return The ready container with text inside.
     */
    public Element createText(String id, String name, String content, long time, Element parent, Element child);

    /**
     * Creates a xml element for general polylineobjects<br>
     * This is e.g for Lines in SVG
     * @param id The id of the line.
     * @param name This sets the displayed Name of the group in the display system.
     * @param points The localpoints of the line.
     * @param style The Style description.
     * @param startpoint The startpoint of the line.
     * @param i The parent item.
     * @param time The time for the appearence of the object.
     * @param parent A parent element inside the DOM. If set to <code>null</code> root will be used.
     * @param child Anchor child element to insert the primitive before. If set to <code>null</code> child will be
     * the last element of parent.
     * @return The ready element with open endtag, which can be filled further with
     * subobjects via <br><code>Node.insertBefore(Node new, Node anchor)</code>.
     */
    public Element createPlineObj(String id, String name,
            String points, String style,
            String startpoint, Item i, long time, Element parent, Element child);

    /**
     * Creates a new line annotation object.
     * @param id The objects unique id.
     * @param name Annotation name, set by typ
     * @param chainable Set to true of the annotation leads to a label.
     * @param style Describes the style.
     * @param marks Contains the startpoint of the annotationbox in a rectangle format: {x, y, width, height}
     * @param time The time at which the object should appear.
     * @param parent Parent element.
     * @param child Before this anchor the element will be inserted.
     * @param item The Item in Ancestry.
     * @return The ready element with open endtag, which can be filled further with
     * subobjects via <br><code>Node.insertBefore(Node new, Node anchor)</code>.
     */
    public Element createAnnotationLineObj(String id, String name, boolean chainable, String style,
            DPair[] marks, long time, Element parent, Element child, Item item);

    /**
     * Creates a new pointer annotation object.
     * @param id The objects unique id.
     * @param name Annotation name, like Annotation etc.
     * @param center Contais the left corner of the group.
     * @param time The time at which the object should appear.
     * @param parent Parent element.
     * @param child Before this anchor the element will be inserted.
     * @param item The Item in Ancestry.
     * @return The ready element with open endtag, which can be filled further with
     * subobjects via <br><code>Node.insertBefore(Node new, Node anchor)</code>.
     */
    public Element createAnnotationPointerObj(String id, String name, DPair[] center,
            long time, Element parent, Element child, Item item);

    /**
     * Creates a new move animation.
     * @param points The reltive points to move over.
     * @param parent Items parent, used to get the actual position in the current step.
     * @param begin Begin time of the animation including pause.
     * @param duration Lenght of the animation.
     * @param name The objects name.
     * @return The valid animation object. ist has to be inserted into the dom via user,
     * by calling Node.appendElement(...) or using Node.insertBefore(..) with anchor.
     */
    public Element creatAnimationMotion(Vector points, Item parent, long begin, long duration, String name);

    /**
     * Creates a resize animatin for an object.
     * @return The valid animation element. It has to be inserted into the dom via user.
     */
    public Element createAnimationResize();

    /**
     * Fills the create animation with the positions values
     * @param positions the needed positions.
     * @param ssent The init element.
     */
    public Element fulfilAnimationResize(Vector positions, Element parent, Element ssent, String id, Item item, long begin, long dur, DPair initSize, String name);

    /**
     * Creates the fillcolor animation.
     * @param colors The colors to animate.
     * @param dur Duration of the animation.
     * @param begin Begin time of the animation.
     * @param id Name of the object.
     * @return The animation element.
     */
    public Element creatAnimationFillcolor(Vector colors, long dur, long begin, String id);

    /**
     * @param colors Contains all new colors with the beginning color at the start.
     * @param item The animated item.
     * @param dur Duration of the animation.
     * @param begin Begin time of the animation.
     * @param id The Color Object.
     * @return Valid animation element for SVG documents.
     */
    public Element creatAnimationColor(Vector colors, Item item, long dur, long begin, String id);

    /**
     * Creates a free hand animation.
     * @param initTime The Initial wait time.
     * @param values Containg a Vector with the values.
     * @param times The times belonging to the values.
     * @param duration Time to change values.
     * @param item The parent object.
     * @return The new animation object as tag.
     */
    public Element creatFreeHandAnimation(long initTime, Vector values, Vector times, long duration, Obj item);

    /** Creates the geometrie animation, a motion animation with given velocity.
     * @param points INPUT ONLY: Contains for each frame the points to move to in a pair.
     * @param points_added Number of added points.
     * @param parent The parent Item.
     * @param parent_node The parent tag inside the document.
     * @param begin Begin time of the animation.
     * @param dura The thime the animation has to take in total, including pauses.
     * @param id The name of the parent Item.
     * @return The created animation object. Determination has to be add via user.
     */
    public Element createGeometrieAnimation(Vector points, int points_added, Item parent, Element parent_node, long begin, long dura, String id);

    /** Creates the fillcolor animation.
     * @param new_color Whether a new fill color is set.
     * @param begin Time to create the fill animation.
     * @param item WITH style attr.
     * @return The animation Element. It has to be inserted in the dom dom by the user.
     */
    public Element fillColor(boolean new_color, long begin, Item item);

    /** Creates the visibility animation.
     * @param onOff INPUT ONLY: false means disapear animation otherwise appear animation.
     * @param begin Time to create the animation.
     * @return The animation Element. It has to be inserted in the dom dom by the user.
     */
    public Element createAnimationVisibility(boolean onOff, long begin);

    /**
     * Creates the size animation, inculduing the setting of the start/end values of the parent object.
     * @param size The sizes to animate.
     * @param parent The parent element.
     * @param item The parent item to animate.
     * @param id Name of the object.
     * @param begin The time to play the animation.
     * @param dura Lenth of animation.
     * @param to The endsize.
     * @param sizes Contains the size conversion for all possible timesteps
     * @return The animation element. Still have to be inserted into the document.
     */
    public Element SetSize(Vector size, Element parent, Item item, String id, long begin, long dura, DPair to, Vector sizes);

    /**
     * Adds an setPos Element to the document.
     * @param path The path to move along.
     * @param parent The parent element.
     * @param item Item to move.
     * @param id Name of the object.
     * @param begin Time to start.
     * @param dura Animations duration.
     * @param to The Position where it should be after the animation.
     * @param parentPos The position of the parent.
     * @param positions The positions in time.
     */
    public Element SetPos(Vector path, Element parent, Item item, String id, long begin, long dura, DPair to, DPair parentPos, Vector positions);

    /** Creates a new Animationobject for Textset in the internal representation.
     * @param times The times of the text changes.
     * @param parent The Parentobject
     * @param text The Text format object representation of the value.
     */
    public void SetText(Vector times, Element parent, String text);

    /**
     * Converts a Javafont name to a Xml Font for the style statement.
     * @param jn The javafont name as defined by java.awt.font.
     * @return The String representation of the corresponding Font.
     */
    public String convertFontName(String jn);

    /**
     * Adds all propertys to an item as xml format style statement.
     * @param item The Referencing Item of propertys.
     * @param dura How long this property like to stay.
     * @param skipPosition Whether the position is left out.
     * @param type The type of the item.
     * @return THe complete style string to add as tag
     */
    public String getStyleMutual(Item item, long dura, boolean skipPosition, int type);

    /**
     * Returns a color as xml tag.
     * @param color The Vectorcolor as Pair.
     * @return THe color in xml for example "#FFFFFF" without brakets.
     */
    public String getColor(DTuple color);

    /**
     * Returns a color as xml tag.
     * @param color The Java.awt.color.
     * @return THe color in xml for example "#FFFFFF" without brakets.
     */
    public String getColor(Color color);

    /**
     * Gets the corresponding xml document with all created elements.
     * @return Dom document ready to serialize.
     */
    public Document getDocument();

    /**
     * Reorders an Object in the xml structured
     * @param object The object to raise.
     * @param begin The beginning time of the action.
     * @param next The User next Object naming
     * @param pred The User pred Object naming
     */
    public void z_index_raise(Element object, long begin, String next, String pred);

    /**
     * Lowers the z_Index of an item in the dom.
     * @param object The xml Version of the object.
     * @param begin The begine time for the animation.
     * @param next The User next Object naming
     * @param pred The User User pred Object naming
     */
    public void z_index_low(Element object, long begin, String next, String pred);

    /** Performe an annimation on given tag, which enables the owner mechanism of Line object
     * like label, wire or bridge.
     * @param pointsOfLine The points of the line.
     * @param parent The parentitem.
     * @param key The corresponding key of the parentitem.
     */
    public void OwnerLineEvent(Vector pointsOfLine, Element parent, String key);

    /**
     * Performes an animation to add an labelobject or an Line object.
     * @param affineTrans Contains the transformation of one ipaoint to its corresponding location
     * in the end item as center point.
     * @param parent The parent element.
     * @param key The corresponding key of the parentitem.
     */
    public void OwnerEvent(AbsoluteTrans affineTrans, Element parent, String key);

    /**
     * Creates a xml tamplate which will be filled with timesteps.
     * @param textdata A html Document to fill with the presentation, xml and js data.
     * @return File as Document.
     */
    public Document createTamplate(Document textdata);
}
