package alrolia.io;

import alrolia.DTuple;

public class Set implements Cloneable {

  
  long begin;
  long duration;
  int repeat_Count = 0;
  
  String attributeName;
  String repeatcount;
  String fill;
  DTuple value_dtuple;
  String rgb;
  String visibility;
  String to;
  /**
   * True only when the target of a fill or stroke attribute is "none".
   */
  boolean none;
  
  public Set(String attributeName,
	     String begin,
	     String duration,
	     String repeatcount,
	     String fill,
	     String to){
    this.attributeName=attributeName;
    this.repeatcount=repeatcount;
    this.fill=fill;
    this.to=to;
    this.begin=stringHelper.get_parameter(begin);
    this.duration=stringHelper.get_parameter(duration);
    none=false;
    // Both helpers read fields assigned above, so they must run after those assignments; a null
    // repeatcount, or a null to for fill or stroke, throws NullPointerException here.
    this.getValue();
    this.get_repeat_Count();

  }
  private void getValue(){
    if(this.attributeName.equals("fill") || this.attributeName.equals("stroke")){
      
      if(to.equals("none")){
	none=true;
	// A "none" target still gets a white rgb, so rgb is set for every fill or stroke attribute.
	rgb="rgb(255,255,255)";

      }else{
      
	rgb=to;
      }
    }
    else if(this.attributeName.equals("visibility")){
      visibility=to;
    }
    else if(this.attributeName.equals("d")){
      
     
    }
  }
  private void get_repeat_Count(){
    if (repeatcount.equals("indefinite")){
      fill="freeze";

    }
    else if(repeatcount.equals("")){
      repeat_Count=0;

    }
    else{
      // Non-numeric text makes the constructor throw NumberFormatException.
      repeat_Count=Integer.parseInt(repeatcount);
    }

  }


}
