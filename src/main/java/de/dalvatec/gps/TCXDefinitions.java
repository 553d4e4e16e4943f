/*
 * Lists the course point types, each with a numeric code and a display name; TCXReader matches
 * PointType text against the names to get the code.
 */
package de.dalvatec.gps;

public class TCXDefinitions {
	public enum CoursePointType {
		Generic(0, "Generic"), 
		Summit(1, "Summit"), 
		Valley(2, "Valley"), 
		Water(3, "Water"), 
		Food(4, "Food"), 
		Danger(5, "Danger"), 
		Left(6, "Left"), 
		Right(7, "Right"), 
		Straight(8, "Straight"), 
		FirstAid(9, "First Aid"), 
		Category4(10, "4th Category"), 
		Category3(11, "3th Category"),
		Category2(12, "2th Category"),
		Category1(13, "1th Category"),
		CategoryHors(14, "Hors Category"), 
		Sprint(15, "Sprint"); 

		private final int value;
		private final String name;

		private CoursePointType() {
			this.value = 0;
			this.name = "Generic";
		};
		
		/**
		 * Every constant uses this constructor; names are compared exactly, so e.g. First Aid
		 * needs its space.
		 */
		private CoursePointType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}
		
		public String getName() {
			return name;
		}	
	};
}
