/*
 * Builds a two-level tree of textbook editions and their books from a successful reply. Each
 * edition becomes a level-0 EditionNode, and each of its books becomes a level-1 node that points
 * back to it through parent. The NameValuePair fields hold the display name as name and the ID as
 * value. Nothing is built when the reply is not a success, so editions stays null.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class EditionListResponse extends DataResult implements Serializable {

    public List<EditionNode> editions;

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        if(isSuccess()){

            // The edition list is looked for at the top level first and then under data, so both
            // reply shapes are accepted.
            JSONArray jEditions = json.optJSONArray("list");

            if(jEditions == null){
                jEditions = json.optJSONObject("data").optJSONArray("list");
            }

            editions = new ArrayList<>();

            for(int i =0; i< jEditions.length(); i++){
                EditionNode editionNode = new EditionNode();
                editionNode.level = 0;
                JSONObject jEdition = jEditions.optJSONObject(i);
                // An entry that is not an object still adds a node, with no name, no value and no
                // children.
                if(jEdition != null){
                    editionNode.setName(jEdition.optString("editionName"));
                    editionNode.setValue(jEdition.optString("editionID"));

                    List<EditionNode> subNodes = new ArrayList<>();
                    JSONArray jBooks = jEdition.optJSONArray("list");
                    // An edition without a book list keeps an empty children list.
                    for(int j = 0; jBooks != null && j < jBooks.length(); j++){
                        EditionNode subNode = new EditionNode();
                        subNode.level = 1;
                        subNode.parent = editionNode;
                        JSONObject jBook = jBooks.optJSONObject(j);
                        subNode.setName(jBook.optString("bookName"));
                        subNode.setValue(jBook.optString("bookID"));

                        subNodes.add(subNode);
                    }
                    editionNode.children = subNodes;
                }

                editions.add(editionNode);
            }

        }
    }

    /**
     * A tree node. children starts empty, so leaf nodes and editions without books never need a
     * null check.
     */
    public static class EditionNode extends NameValuePair implements Serializable{

        public int level;

        public EditionNode parent;

        public List<EditionNode> children = new ArrayList<>();
    }
}
