package cn.sytalor.internet.hospital.constants;

/**
 * 获取药品的方式，用于三师专家团，专家+全科问诊医嘱版本，获取处方单的方式
 */
@Deprecated
public class IhGetDrugWayForExpertTeamConstant {

    /**
     * 到店自取
     */
    public static final String TAKE_DRUG_SERVER= "1";

    /**
     * 配送到家
     */
    public static final String GOTO_DRUG_STORE = "2";


}
