package app.tree;

import app.render.RenderContext;

/**
 * One node of the tree: knows its parent and the context last applied to it.
 */
public abstract class Node {

	protected Node parent;

	protected RenderContext context;

	public Node getParent()
	{
		return parent;
	}

	public void setParent(Node pParent)
	{
		parent = pParent;
	}

	// 부모와 적용된 context 를 모두 떼어낸다.
	public void reset()
	{
		parent = null;
		context = null;
	}

	public void applyContext(RenderContext pContext)
	{
		context = pContext;
	}
}
