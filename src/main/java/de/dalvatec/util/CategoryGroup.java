/*
 * Keeps a named group whose value is one semicolon-separated string of category names, which is
 * appended to and searched in place.
 */
package de.dalvatec.util;

public class CategoryGroup implements Cloneable
{
   private String name;
   private String value;


   public CategoryGroup(String name)
   {
      this.name = name;
   }

   public CategoryGroup(String name, String value)
   {
      this.name = name;
      this.value = value;
   }

   public Object clone()
   {
      try 
      {
         return (CategoryGroup) super.clone();
      }
      catch(CloneNotSupportedException e) 
      {
         return null;
      }
   }

   public String toString()
   {
      return this.name + "; "+this.value;
   }

   public String toIniString()
   {
      return this.value;
   }

   public String getName()
   {
      return name;
   }

   public void setName( String name )
   {
      this.name = name;
   }

   public String getValue() 
   {
      return this.value;
   }

   public void setValue(String value) 
   {
      this.value = value;
   }
   
   /**
    * Value must not be null. The separator is added only after the first entry, so "" becomes "a"
    * and then "a;b". Duplicates are not checked.
    */
   public void addCategory(String cat)
   {
      if(this.value.length() > 0 ) this.value += ";";
      this.value += cat;
   }
   
   public boolean isAvailable(String name)
   {
      // Matching is exact and case-sensitive. Because "".split(";") yields one empty token, an
      // empty group reports "" as available.
      String[] toks = this.value.split(";");
      for(int i =0, num=toks.length; i < num; i++) 
      {
         if(toks[i].equals(name)) return true;
      }
      return false;
   }
   
}
