/*
 * Row model for story lists: an image name, a title, a flag and an optional reading time, read
 * through getters by the list adapter.
 */
package test.mythology;

public class Recipe {
	private String name;
	private int flag;
	private String image;
	private int time;

	/**
	 * This constructor leaves time at 0, so getReadTime reports zero.
	 */
	public Recipe(String image, String name, int flag)
	{
		this.image = image;
		this.name = name;
		this.flag = flag;
	}

	public Recipe(String image, String name, int flag, int time)
	{
		this.image = image;
		this.name = name;
		this.flag = flag;
		this.time = time;
	}

	public int getFlag(){
		return this.flag;
	}

	public String getImage(){
		return this.image;
	}

	public String getName(){
		return this.name;
	}

	/**
	 * Appends a minutes suffix to the stored number, so 7 becomes "7 мин".
	 */
	public String getReadTime(){ return this.time + " мин"; }

	public void setFlag(int flag){
		this.flag = flag;
	}

	public void setImage(String image){
		this.image = image;
	}

	public void setName(String name){
		this.name = name;
	}
}
