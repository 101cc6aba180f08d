package alrolia.io;

import java.util.Enumeration;
import java.util.Vector;

import alrolia.DTuple;
import alrolia.Path;
import alrolia.Segment;

/** Now it makes the complete Trans under use of starting control points
* and the duration of the complete Transition.
* 
* There will be created a complete Path per property.
* In case of a logical or mathematical Path the duration is 
* the duration of the path.
*/


class AchievePath {

   private Path transitionpath;
   private Vector AttributeList=new Vector(100);
   private long duration;

   
   /** Constructor if there exists only a single path.
   */   
   AchievePath(Path transitionpath){
      this.transitionpath = transitionpath;
      make_complete_Trans(-1);
   }
   
  /** Constructor if there exists a multiple of paths for a property.
   */   
   AchievePath(Path[] my_pathlist) {
      for (int i=0; i < my_pathlist.length; i++)
      {
         transitionpath=my_pathlist[i];
         make_complete_Trans(i);
      }
   }
   
   
   /** It creates the complete trans under use of the path inside,
   * sampling each segment every 40 ms.
   */   
   private void make_complete_Trans(int pli)    {
      DTuple my_interpolate;
      // Only the last path's total time is kept when several paths are given.
      duration=transitionpath.getLastSegment().getAccTime();
      int pif=pli;   //posindex
      Enumeration e = transitionpath.getVector().elements();
      while(e.hasMoreElements())  {
         Segment tmp=(Segment)(e.nextElement());
         long attime=tmp.getAccTime()-tmp.getTime();
         // Adding 0.4999999999999 before rounding acts as a ceiling, so a segment of 100 ms gives
         // count 3. Samples then run at 0, 40, 80 and 120 ms, one more than count, so the last one
         // can overshoot the segment end.
         int count=(int)Math.round(tmp.getTime()/40.0 + 0.4999999999999);
         for (int i=0; i<=count; i++)   {
            my_interpolate=(tmp.interpolate(attime));
            if (pli>=0)
            {
               // For multiple paths, the samples of path pli are placed among those already
               // present from earlier paths, interleaving them by the path's running sample index
               // (pif-pli, over all segments). Insertion is only in range while earlier paths
               // produced at least as many samples.
               AttributeList.add(pli*(pif-pli)+pif,my_interpolate.clone());
               pif++;
            }
            else
               AttributeList.add(my_interpolate.clone());
            attime+=40;
         }
      }
      AttributeList.trimToSize();
   }/*end of make_complete_Trans*/



   Vector getAttributeList() {
      return AttributeList;
   }/*end of getAttributeList*/

   long getduration()   {
      return duration;
   }/*end of getduration*/

}
