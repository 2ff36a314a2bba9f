/*
 * Plain holder pairing a story id with its name and category text.
 */
package test.mythology;

class Product 
{
	public Integer id_story;
	public String name;
	public String category;

	public Product(Integer id_story, String name, String category)
	{
		this.id_story = id_story;
		this.name = name;
		this.category = category;
	}
}
