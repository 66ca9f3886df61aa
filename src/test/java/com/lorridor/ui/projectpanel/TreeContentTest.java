package com.lorridor.ui.projectpanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.lorridor.core.Bean;
import com.lorridor.core.IComponent;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.items.EventItem;

/** The project tree folders and their content, in the order the viewer sorter shows them. */
public class TreeContentTest extends ProjectBaseTest {
	private final DefaultPEProjectTreeNodeProvider provider = new DefaultPEProjectTreeNodeProvider();
	private final PEViewerSorter sorter = new PEViewerSorter();

	/** The top-level nodes as ProjectContentProvider makes them: folders of the project, each filled by updateNode, sorted. */
	private Object[] folders(ProjectPE project) {
		Object[] nodes = provider.getProjectFolders(null, project).toArray();
		for (Object node : nodes) provider.updateNode((IPEProjectTreeNode) node);
		sorter.sort(null, nodes);
		return nodes;
	}

	/** The names of the node's children in the order the viewer shows them. */
	private String children(Object node) {
		Object[] children = ((IPEProjectTreeNode) node).getChildren();
		sorter.sort(null, children);
		List<String> names = new ArrayList<>();
		for (Object child : children) names.add(((IComponent) child).getName());
		return names.toString();
	}

	@Test
	public void mode1ProjectShowsFourFoldersInOrderWithTheirComponents() throws IOException {
		Object[] nodes = folders(load(MODE1));
		assertEquals("[Debug]", children(nodes[0]));
		// an OperatingSystemId option (here the definition's) or DisplayInOperatingSystemFolder=yes (any case)
		assertEquals("[OS, Tick]", children(nodes[1]));
		// user folders of CPUs, then CPUs in no folder
		assertEquals("[Cores, Cpu]", children(nodes[2]));
		// top-level user folders, then components in no folder or in a folder that is gone
		assertEquals("[Board, Term, Lost, Spare, Bad]", children(nodes[3]));
	}

	@Test
	public void mode2ProjectShowsOnlyTheActiveCpu() throws IOException {
		Object[] nodes = folders(load("<project mode='2' activeCpu='CpuB'><cpu name='CpuA' type='CoreA100'/>"
				+ "<cpu name='CpuB' type='CoreB200'/><component name='Led' type='Pin'/></project>"));
		assertEquals("[CpuB]", children(nodes[0]));
	}

	@Test
	public void sorterPutsComponentsInProjectOrderThenMethodsEventsAndFolders() throws IOException {
		ProjectPE project = load(MODE1);
		Bean term = (Bean) comp(project, "Term");
		List<?> methods = term.getMethods().getChildrenFlat(null, false);
		Object enable = methods.get(0), disable = methods.get(1);
		Object event = term.getEvents().getChildrenFlat(item -> item instanceof EventItem, false).get(0);
		Object folder = provider.getProjectFolders(null, project).iterator().next();
		Object[] elements = {folder, comp(project, "Led"), event, disable, comp(project, "Tick"), enable};
		sorter.sort(null, elements);
		assertArrayEquals(new Object[] {comp(project, "Tick"), comp(project, "Led"), enable, disable, event, folder}, elements);
	}
}
