/*
 * Keeps child Nodes in a list, detaching a node from its previous CompositeNode when it is added,
 * and pushes applyContext down through every level of children.
 */
package app.tree;

import app.render.RenderContext;

import java.util.ArrayList;

public abstract class CompositeNode extends Node {

	public ArrayList children = new ArrayList();

	
	//=========================== Composite 객체 관련 메쏘드 ===========================

	public void addChild(Node pNode) 
	{
		// 기존 부모가 있으면 그 부모에서 먼저 분리한다.
		if(pNode.getParent()!=null)
		{
			((CompositeNode)pNode.getParent()).children.remove(pNode);
		}
		children.add(pNode);
		pNode.setParent(this);
	}

	public ArrayList getChildren()
	{
		return children;
	}

	@Override
	public void reset()
	{
		children.clear();
		super.reset();
	}

	/**
	 * Resetting a composite child also clears that child's own list, and unlike clearChildren, the
	 * removed node is reset.
	 */
	public void removeChild(Node pNode) 
	{
		children.remove(pNode);
		pNode.reset();
	}

	public void clearChildren()
	{
		children.clear();
	}


	// 자신과 모든 자식 노드에 context 를 적용한다.
	@Override
	public void applyContext(RenderContext pContext)
	{
		super.applyContext(pContext);

		int	nCount = children.size();
		for(int i=0; i<nCount; i++)
		{
			Node	pNode = (Node)children.get(i);

			pNode.applyContext(pContext);
		}
	}


	public abstract void setUp();

}
