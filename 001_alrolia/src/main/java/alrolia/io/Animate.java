/*
 * Turns the string attributes of one animation element into timing values, a repeat setting and a
 * Path. The constructor does all the work. It stores the raw strings and converts begin and
 * duration through stringHelper.get_parameter. It then derives the repeat setting and lets mode
 * pick the createPath overload.
 */
package alrolia.io;

import alrolia.DTriple;
import alrolia.DTuple;
import alrolia.Path;

public class Animate implements Cloneable

	{

   long begin;

   long duration;

   boolean loop=false;

   int repeat_Count=0;

   

   Path path;

   

   String attributeName;

   String repeatcount;

   String fill;

   String additive;

   String accumulate;

   

   static final int FROM_TO=0;

   static final int FROM_BY=1;

   static final int VALUES=2;





	public Animate(


   String attributeName

,String begin,String duration,String repeatcount,String fill,String additive

,String accumulate

,String from ,String to ,String by

,String values,String keyTimes,String keySplines,

int mode
   )

		{

      this.attributeName = attributeName;

      this.repeatcount=repeatcount;

      this.fill=fill;

      this.additive=additive;

      this.accumulate=accumulate;

      this.begin =stringHelper.get_parameter(begin);

      this.duration =stringHelper.get_parameter(duration);

      // This call must come after repeatcount is assigned, since it reads that field.
      get_repeat_Count();
      // The path is created before the switch because the createPath overloads append segments to
      // it.
      path = new Path();


      switch(mode) {

         case Animate.FROM_TO:

            this.createPath(from,to);

            break;

         case Animate.FROM_BY:

               this.createPath(from,by,1);

            break;

         case Animate.VALUES:

               this.createPath(values,keyTimes,keySplines);

               break;

      }



   

		}

   private void createPath(String from,String to)   {

      // Only fill and stroke add a segment here, and any other attribute name leaves the path
      // unchanged. The value none becomes the triple (1.0, 1.0, 1.0).
      if (attributeName.equals("fill")||attributeName.equals("stroke")) {

         DTuple tmp_from=new DTriple(1.0,1.0,1.0);

         DTuple tmp_to=new DTriple(1.0,1.0,1.0);

         if (!(from.equals("none")))   {

            tmp_from=ColorHelper.StringToDTuple(from);

         }

         if (!(to.equals("none")))  {

            tmp_to=ColorHelper.StringToDTuple(to);

         }

         path.createDistance(tmp_from,tmp_to,duration);

      }

   }

   private void createPath(String values,String keyTimes,String keySplines) {

      boolean has_KeyTimes=false;

      long tmpduration=duration;

      String[] list_Values=stringHelper.split(values,";");

      int lgth=list_Values.length;

      // without keyTimes the values are spread evenly over the duration
      if (lgth>1)

      tmpduration= (long) (duration*(1.0/(lgth-1)));

      DTuple[] list_Values_DTuple=new DTuple[lgth];

      double[] list_durations=new double[lgth-1];

      // keyTimes needs at least as many numeric entries as there are values, or the array index or
      // Double.parseDouble fails. Each segment gets the difference between two neighbouring key
      // times.
      if (!keyTimes.equals("")) {

         has_KeyTimes=true;

         String[] list_KeyTimes=stringHelper.split(keyTimes,";");

         double tmp1=Double.parseDouble(list_KeyTimes[0]);

         double tmp2=Double.parseDouble(list_KeyTimes[1]);

         list_durations[0]=tmp2-tmp1;

         for(int i=1;i<lgth-1;i++)   {

            tmp1=tmp2;

            tmp2=Double.parseDouble(list_KeyTimes[i+1]);

            list_durations[i]=tmp2-tmp1;

         }

      }



      // Values are converted only for fill and stroke, with none mapped to (1.0, 1.0, 1.0). For
      // other attribute names the array entries stay null.
      if (attributeName.equals("fill")||attributeName.equals("stroke")) {

         for (int i=0;i<lgth;i++)   {

            if(list_Values[i].equals("none")) {

               list_Values_DTuple[i]=new DTriple(1.0,1.0,1.0);

            }

            else {

               list_Values_DTuple[i]=ColorHelper.StringToDTuple(list_Values[i]);

            }

         }

      }


      // Key times are fractions of the whole duration: keyTimes 0;0.25;1 with duration 2000 gives
      // segments of 500 and 1500.
      if (has_KeyTimes) {
         for (int i=0;i<lgth-1;i++)

            path.createDistance(list_Values_DTuple[i],list_Values_DTuple[i+1],(long) (list_durations[i]*duration)
   
);



         return;

      }

      // Four values over duration 3000 give three segments of 1000 each. The long cast truncates,
      // so duration 1000 with four values gives 333 each.
      for (int i=0;i<lgth-1;i++)

        path.createDistance(list_Values_DTuple[i],list_Values_DTuple[i+1],tmpduration);

   }

   private void createPath(String from,String to,int mode) {

   }

   private void get_repeat_Count() {

      // indefinite sets loop and leaves repeat_Count at 0, and an empty string gives 0. Anything
      // else must parse as an int, or Integer.parseInt throws NumberFormatException.
      if (repeatcount.equals("indefinite"))

         loop=true;

      else if (repeatcount.equals(""))

         repeat_Count=0;

      else

         repeat_Count=Integer.parseInt(repeatcount);

   }





}
