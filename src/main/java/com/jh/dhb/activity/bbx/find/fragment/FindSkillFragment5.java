package com.jh.dhb.activity.bbx.find.fragment;

import java.util.LinkedList;

import com.jh.dhb.activity.bbx.find.FindSkillkAct;
import com.jh.dhb.entity.nearby.BbxSkillEntity;

/**
 * "实惠": all skills, the cheapest first (skillprice ascending); otherwise the list of FindSkillFragment3.
 */
public class FindSkillFragment5 extends FindSkillFragment3 {

	@Override
	protected String orderBy() {
		return "skillprice";
	}

	@Override
	protected LinkedList<BbxSkillEntity> cachedSkills() {
		return ((FindSkillkAct) getActivity()).getmSkillList5();
	}
}
