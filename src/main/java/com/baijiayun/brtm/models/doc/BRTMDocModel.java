/*
 * Flattens a parsed BRTMDocumentModel into a per-page model used for both handouts and slides. The
 * first transfer builds one page of a multi-page document and picks its remark and image URL by
 * page index. The second treats the document as a single page and uses its plain url. copy clones
 * the identity and display fields into a new instance.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.BRTMDataModel;

import java.util.Map;

/**
 * 讲义+ppt的统一模型
 */
public class BRTMDocModel extends BRTMDataModel {

    public String docId;

    public int index;
    /**
     * 标识
     */
    public int pageId;

    /**
     * 名称
     */

    public String name;

    /**
     * 编号
     */
    public String number;

    public String url;


    public float width;

    public float height;

    public int page;

    public String pptUrl;

    public String ext;
    public String remarkInfo;
    public BRTMDocExtraModel docExtraModel;
    public int totalPage;

    public BRTMDocModel() {
    }

    /**
     * The page argument is zero-based: it becomes index and the remark key, while the image file
     * number is page + 1.
     */
    public static BRTMDocModel transfer(BRTMDocumentModel documentModel, int page) {
        BRTMDocModel docModel = new BRTMDocModel();
        docModel.docId = documentModel.id;
        docModel.index = page;
        docModel.name = documentModel.name;
        docModel.number = documentModel.number;
        docModel.width = documentModel.pageInfoModel.width;
        docModel.height = documentModel.pageInfoModel.height;
        docModel.pptUrl = documentModel.pptUrl;
        docModel.ext = documentModel.ext;
        docModel.docExtraModel = documentModel.extraModel;
        docModel.totalPage = documentModel.pageInfoModel.totalPages;
        // Remarks are keyed by the zero-based page as a string, so page 2 looks up "2"; a null or
        // empty map leaves remarkInfo null.
        if (documentModel.remarkInfo != null && documentModel.remarkInfo.size() > 0) {
            docModel.remarkInfo = documentModel.remarkInfo.get(String.valueOf(page));
        }
        // Example: urlPrefix "p/a" with page 0 gives "p/a_1.png".
        docModel.url = documentModel.pageInfoModel.urlPrefix + "_" + (page + 1) + ".png";
        return docModel;
    }

    /**
     * In this single-page variant totalPage is fixed at 1 and index stays 0, whatever total_pages
     * the document reports.
     */
    public static BRTMDocModel transfer(BRTMDocumentModel documentModel) {
        BRTMDocModel docModel = new BRTMDocModel();
        docModel.docId = documentModel.id;
        docModel.name = documentModel.name;
        docModel.number = documentModel.number;
        docModel.width = documentModel.pageInfoModel.width;
        docModel.height = documentModel.pageInfoModel.height;
        docModel.pptUrl = documentModel.pptUrl;
        docModel.ext = documentModel.ext;
        docModel.docExtraModel = documentModel.extraModel;
        docModel.totalPage = 1;
        docModel.url = documentModel.pageInfoModel.url;
        return docModel;
    }

    /**
     * 复制
     */
    public static BRTMDocModel copy(BRTMDocModel docModel) {
        // Only index, ids, name, number, url, size, pptUrl and ext are copied; remarkInfo,
        // docExtraModel, page and totalPage keep their defaults in the copy.
        BRTMDocModel temp = new BRTMDocModel();
        temp.index = docModel.index;
        temp.docId = docModel.docId;
        temp.pageId = docModel.pageId;
        temp.name = docModel.name;
        temp.number = docModel.number;
        temp.url = docModel.url;
        temp.width = docModel.width;
        temp.height = docModel.height;
        temp.pptUrl = docModel.pptUrl;
        temp.ext = docModel.ext;
        return temp;
    }
}
