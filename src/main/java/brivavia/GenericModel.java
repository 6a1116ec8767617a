/*
 * Stores the request record as "_record" when one exists, then creates the global DataSets.
 */
package brivavia;

public class GenericModel extends AbstractModel
{

	public GenericModel()
	{
	}

	public void execute() throws Exception
	{
		if (_record != null)
			storeDataSet("_record", _record);
		createGlobalDataSets();
	}

}
