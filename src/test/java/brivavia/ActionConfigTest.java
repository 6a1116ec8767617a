/*
 * Builds ActionConfig from config.xml text assembled by config() and checks three things: the
 * fields it fills, the application-wide default for paging, and the error raised for each
 * incomplete combination of model, view, template and the elements that need a model. Each
 * rejected case is matched only by a fragment of its message plus the config path passed to the
 * constructor.
 */
package brivavia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// ActionConfig over config.xml: what it reads and each configuration it rejects
class ActionConfigTest
{
	/**
	 * Fills a fixed skeleton with the given parts; content-type, expires 60, no-cache true and an
	 * on-empty with source a.sql are always present, and extra is appended verbatim before the
	 * closing tag. An empty argument leaves its element present but empty, which is how the
	 * rejection cases express a missing model, view or template.
	 */
	static String config(String model, String view, String template, String record, String next, String onEmpty, String extra)
	{
		return "<config><model-class>" + model + "</model-class><view-class>" + view + "</view-class>"
			+ "<template>" + template + "</template><content-type>text/html</content-type><expires>60</expires>"
			+ "<no-cache>true</no-cache><record-def>" + record + "</record-def>"
			+ "<next-action type='redirect'>" + next + "</next-action><on-empty source='a.sql'>" + onEmpty + "</on-empty>"
			+ extra + "</config>";
	}

	@Test
	void readsTheActionsParts() throws Exception
	{
		// An empty next-action and no-cache true give nextAction null and cache false below; a
		// paged-dataset with rows-max 5 and text page-index gives pagedRowMax 5 and pagedDS
		// page-index.
		ActionConfig c = new ActionConfig(config("brivavia.GenericModel", "brivavia.GenericView", "t.htm", "record.xml", "", "empty.htm",
			"<dataset id='a.sql' persist='yes'/><bind type='repeat' source='a.sql' tag='rows'/>"
			+ "<paged-dataset source='a.sql' rows-max='5'>page-index</paged-dataset>"), "/dir/", "/dir/config.xml");
		assertEquals("brivavia.GenericModel", c.modelClass);
		assertEquals("t.htm", c.template);
		assertEquals("60", c.expires);
		assertFalse(c.cache);
		assertNull(c.nextAction);
		assertEquals("a.sql", c.onEmptySource);
		assertEquals(5, c.pagedRowMax);
		assertEquals("page-index", c.pagedDS);
		// datasets and bind are read through cursors that must be advanced with next() before
		// getValue.
		c.datasets.next();
		assertEquals("yes", c.datasets.getValue("persist"));
		c.bind.next();
		assertEquals("rows", c.bind.getValue("tag"));
	}

	@Test
	void pagingTakesTheApplicationsRowsMaxAndAPartNeedsNoModel() throws Exception
	{
		// The server is started so that AppProperties holds the properties object that setProperty
		// writes to.
		Harness.start();
		Harness.setProperty("paged-dataset-rows-max", "7");
		try
		{
			// With no rows-max attribute and empty element text, pagedRowMax falls back to the
			// property value 7 and pagedDS to page-index.
			ActionConfig c = new ActionConfig(config("M", "V", "t.htm", "", "", "", "<paged-dataset source='a.sql'></paged-dataset>"), "/dir/", "/dir/config.xml");
			assertEquals(7, c.pagedRowMax);
			assertEquals("page-index", c.pagedDS);
		}
		finally
		{
			// Set back to 10 in finally, so other tests sharing the one server see that value even
			// if an assertion above fails.
			Harness.setProperty("paged-dataset-rows-max", "10");
		}
		// PartConfig accepts a config without model-class or on-empty and leaves those fields
		// null.
		PartConfig part = new PartConfig("<config><view-class>V</view-class><template>t.htm</template><content-type>text/html</content-type></config>", "/p/", "/p/config.xml");
		assertNull(part.modelClass);
		assertNull(part.onEmpty);
	}

	@Test
	void rejectsEachIncompleteConfiguration() throws Exception
	{
		// Each pair is a config and a fragment its error must contain: no template, no view,
		// neither of them, record-def, on-empty or next-action without a model, and a negative
		// rows-max.
		String[][] cases = {
			{ config("M", "V", "", "", "", "", ""), "El template no puede ser nulo" },
			{ config("M", "", "t.htm", "", "", "", ""), "El view no puede ser nulo" },
			{ config("", "", "", "", "", "", ""), "ambos nulos" },
			{ config("", "V", "t.htm", "record.xml", "", "", ""), "Especifico un record.xml pero el modelo es nulo" },
			{ config("", "V", "t.htm", "", "", "e.htm", ""), "on-empty si el model es nulo" },
			{ config("", "V", "t.htm", "", "next", "", ""), "next-action si el model es nulo" },
			{ config("M", "V", "t.htm", "", "", "", "<paged-dataset source='a.sql' rows-max='-1'>p</paged-dataset>"), "rows-max" },
		};
		for (String[] c : cases)
		{
			Exception e = assertThrows(Exception.class, () -> new ActionConfig(c[0], "/dir/", "/dir/config.xml"));
			// The message must also name the config path given to the constructor; the full
			// message is shown on failure.
			assertTrue(e.getMessage().contains("/dir/config.xml") && e.getMessage().contains(c[1]), e.getMessage());
		}
	}
}
