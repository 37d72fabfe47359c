/*
 * Static registry, built once at class load, mapping a data-object class name to its own table
 * from column names to field names, for columns whose field name is not derived directly from the
 * column. getFieldNames is the only reader, and DoFieldNameCheckerImpl exposes it. Many classes
 * register an empty map, which makes every lookup for them return null, just as for an
 * unregistered class.
 */
package com.taobao.common.category.dataloader.impl;

import com.taobao.common.category.dal.dataobject.AreaDO;
import com.taobao.common.category.dal.dataobject.AuctionCategoryPriceLimitDO;
import com.taobao.common.category.dal.dataobject.AuctionCustomPriceLimitDO;
import com.taobao.common.category.dal.dataobject.AuctionKeywordDO;
import com.taobao.common.category.dal.dataobject.AuctionKeywordsGroupDO;
import com.taobao.common.category.dal.dataobject.AuctionPriceLimitDO;
import com.taobao.common.category.dal.dataobject.AuctionPriceSetDO;
import com.taobao.common.category.dal.dataobject.BaseConfigDO;
import com.taobao.common.category.dal.dataobject.BrandMiniSiteDO;
import com.taobao.common.category.dal.dataobject.CategoryAjustPropertiesDO;
import com.taobao.common.category.dal.dataobject.CmCatTagDO;
import com.taobao.common.category.dal.dataobject.CmsResource;
import com.taobao.common.category.dal.dataobject.CmsResourceDO;
import com.taobao.common.category.dal.dataobject.CmsUser;
import com.taobao.common.category.dal.dataobject.CmsUserDO;
import com.taobao.common.category.dal.dataobject.EcardBrandDO;
import com.taobao.common.category.dal.dataobject.EcardCatBrandDO;
import com.taobao.common.category.dal.dataobject.EcardSectionDO;
import com.taobao.common.category.dal.dataobject.EcardTscDO;
import com.taobao.common.category.dal.dataobject.PropertyValueRelationDO;
import com.taobao.common.category.dal.dataobject.RegInfoDO;
import com.taobao.common.category.dal.dataobject.SellerGrantBrandDO;
import com.taobao.common.category.dal.dataobject.SellerGrantCategoryDO;
import com.taobao.common.category.dal.dataobject.StoreCategoriesExtraDO;
import com.taobao.common.category.dal.dataobject.StoreCategoryDO;
import com.taobao.common.category.dal.dataobject.TagDO;
import com.taobao.common.category.dal.dataobject.TagGroupDO;

import java.util.HashMap;
import java.util.Map;

/**
 * 有些字段与对象的字段名在命名规则上不一样，所以需要手动配置数组字段名与对象字段名的对应关系
 *
 */
public class TableFiledToDOMap {
    /**
     * Outer keys are Class.getName() values. Inner keys are upper case for most classes but lower
     * case for PropertyValueRelationDO and RegInfoDO, which getFieldNames handles by trying both
     * cases.
     */
    private static final Map<String ,Map<String,String>> map = new HashMap<String ,Map<String,String>>();
    static {
    	Map<String,String> characterMap=new HashMap<String,String>();
    	characterMap.put("AREA_ABBNAME", "areaAbbName");
    	map.put(AreaDO.class.getName(), characterMap);
    	// Each class needs a fresh HashMap; putting into the previous one instead would make
    	// consecutive classes share and change one table. Registering an empty map adds the class
    	// without any renamed columns.
    	characterMap=new HashMap<String,String>();
    	//没有区分大小写的表 
    	map.put(AuctionCategoryPriceLimitDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(AuctionCustomPriceLimitDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(AuctionKeywordDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(AuctionKeywordsGroupDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(AuctionPriceLimitDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(AuctionPriceSetDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(BaseConfigDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>(); 
    	// These two timestamp columns map to field names that no case conversion of the column
    	// could produce.
    	characterMap.put("GMT_CREATE", "creatDate");
    	characterMap.put("GMT_MODIFIED", "modifiedDate"); 
    	map.put(BrandMiniSiteDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	//没有区分大小写的表 
    	map.put(CategoryAjustPropertiesDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	characterMap.put("CMCAT_ID", "cmCatId");
    	map.put(CmCatTagDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>(); 
    	map.put(CmsResource.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	// Here RESOURCE_ID, and BRAND_ID further down, both map onto a field named id.
    	characterMap.put("RESOURCE_ID", "id"); 
    	map.put(CmsResourceDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>(); 
    	map.put(CmsUser.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	//没有区分大小写的表 
    	map.put(CmsUserDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	characterMap.put("BRAND_ID", "id");
    	characterMap.put("BRAND_NAME", "name");
    	map.put(EcardBrandDO.class.getName(), characterMap);
    	characterMap=new HashMap<String,String>();
    	map.put(EcardCatBrandDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	characterMap.put("PARENT_SECION_ID", "parentSectionId");
    	map.put(EcardSectionDO.class.getName(), characterMap);
    	characterMap=new HashMap<String,String>();
    	characterMap.put("FACE_VALUE", "faceValueId"); 
    	characterMap.put("AREA", "areaId"); 
    	characterMap.put("CITY", "cityId"); 
    	map.put(EcardTscDO.class.getName(), characterMap);
    	
    	characterMap=new HashMap<String,String>();
    	// These keys are lower case, so only the second lookup finds them: "CATEGORY_ID" misses,
    	// then "category_id" returns categoryID.
    	characterMap.put("category_id", "categoryID"); 
    	characterMap.put("property_id", "propertyID"); 
    	characterMap.put("value_id", "valueID"); 
    	characterMap.put("affect_property_id", "affectPropertyID"); 
    	characterMap.put("affect_value_id", "affectValueID"); 
    	map.put(PropertyValueRelationDO.class.getName(), characterMap);
    	
    	characterMap=new HashMap<String,String>(); 
    	characterMap.put("app_name", "systemName"); 
    	characterMap.put("reg_type", "regName"); 
    	characterMap.put("parent_reg_type", "parentRegName"); 
    	map.put(RegInfoDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();

    	map.put(SellerGrantBrandDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(SellerGrantCategoryDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(StoreCategoriesExtraDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>();
    	map.put(StoreCategoryDO.class.getName(), characterMap);
    	characterMap=new HashMap<String,String>(); 
    	// ISFILTER is registered separately for TagGroupDO and TagDO because each class has its
    	// own map.
    	characterMap.put("EXPRESSIONS", "expression"); 
    	characterMap.put("ISFILTER", "isFilter"); 
    	map.put(TagGroupDO.class.getName(), characterMap); 
    	characterMap=new HashMap<String,String>(); 
    	characterMap.put("ISFILTER", "isFilter"); 
    	map.put(TagDO.class.getName(), characterMap); 
    }
    
    /**
     * 对象名与字段名有些是直接对应，大部分要考虑对折
     */
    public static String getFieldNames(String doName,String tableFieldName){
    	// Stays null when the class is unregistered, when its map is empty, or when the column is
    	// missing in both case forms, so callers must handle null.
    	String name=null;
    	Map<String ,String> characterMap=map.get(doName);
    	// An empty map returns before tableFieldName is used, so a null column name throws only
    	// for classes with a non-empty map.
    	if(null!=characterMap&&!characterMap.isEmpty()){
    		// Trims, then tries upper case first: " area_abbname " becomes "AREA_ABBNAME" and
    		// returns areaAbbName. A lower-case key is tried only on a miss.
    		name=characterMap.get(tableFieldName.trim().toUpperCase()); 
    		if(null==name)
    			name=characterMap.get(tableFieldName.trim().toLowerCase()); 
    	}
    	return name;
    }

}
