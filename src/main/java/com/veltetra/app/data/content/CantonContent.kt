/*
 * Holds the knowledge hub's content as fixed in-code data, with no loading or network; all three
 * lists are built once, when the object is first used. terms feeds both the glossary and the
 * fourth article, whose sections are derived from it, so a term added there shows up in both
 * places. Each article's body is an ordered list of heading-to-text pairs. Each artist carries a
 * short profile with representative works.
 */
package com.veltetra.app.data.content

/**
 * The knowledge hub's local content: articles (opened as article/{id}) and notable artists.
 * Article ids and artist names are unique, since lists key their items by them.
 */
object CantonContent {

    /** The glossary: the hub lists the terms, and the "terms" article explains them. */
    val terms: List<CantonTerm> = listOf(
        CantonTerm("梆子", "聲腔", "粵劇基本聲腔之一，節奏明快，多用於敘事同激昂情節。"),
        CantonTerm("二黃", "聲腔", "同梆子並稱「梆黃」，旋律較低沉舒緩，多用於抒情。"),
        CantonTerm("南音", "曲藝", "廣東說唱曲藝，以箏、椰胡伴奏，曲調悠揚。"),
        CantonTerm("小曲", "曲調", "填上新詞嘅現成曲調，令唱段更輕鬆易入耳。"),
        CantonTerm("工尺譜", "樂譜", "以「合士上尺工」等字記音嘅傳統樂譜。"),
        CantonTerm("拖腔", "唱法", "一個字唱得長、轉幾個音，係唱家功架所在。"),
    )

    /**
     * Must stay below terms: object properties initialise in source order, so if articles came
     * first, terms would still be null when the terms article maps it, and the object would fail
     * to initialise. Each term becomes one section: 梆子 becomes a section headed 梆子 whose text is
     * its meaning. The category (聲腔 and so on) is dropped.
     */
    val articles: List<CantonArticle> = listOf(
        CantonArticle(
            id = "luofuxian",
            title = "何謂「羅賦仙腔」？",
            subtitle = "薛覺先嗓音特徵、開創者、與尹派的同源與分野。",
            icon = "📜",
            sections = listOf(
                "腔與派" to "粵劇講「腔」：一位名伶嘅唱法、咬字同行腔習慣，傳落嚟就成為一個流派。",
                "薛覺先" to "薛覺先（1904–1956）人稱「萬能老倌」，創出「薛腔」，唱法講究字清腔正，影響之後好多唱家。",
                "同源與分野" to "後來嘅唱腔多數由薛腔等前輩流派學起，再按各自嗓音發展，所以同源但聽落各有分別。",
            ),
        ),
        CantonArticle(
            id = "redboat",
            title = "「紅船」入粵曲的時代印記",
            subtitle = "曲目反映近代中國與西方的緊張關係。",
            icon = "🏮",
            sections = listOf(
                "紅船是甚麼" to "清末民初，粵劇戲班坐紅色大船沿珠江水系巡迴演出，行內因此叫做「紅船子弟」。",
                "船上生活" to "戲班食住都喺船上，一個碼頭做完就開去下一個，將粵劇帶到珠三角各地。",
                "時代印記" to "當年嘅劇目同曲詞，好多都反映近代中國同西方交往時嘅張力同社會變遷。",
            ),
        ),
        CantonArticle(
            id = "midautumn",
            title = "中秋賞月曲介紹",
            subtitle = "原詞與英譯，聽唱對照。",
            icon = "🌙",
            sections = listOf(
                "月與曲" to "中秋月圓，粵曲入面寫月嘅曲目多數講團圓、思念同離愁。",
                "聽唱對照" to "聽嘅時候對住原詞睇，留意每句嘅韻腳同拖腔，就容易跟得上。",
            ),
        ),
        CantonArticle(
            id = "terms",
            title = "粵曲常用術語",
            subtitle = "梆黃、南音、工尺譜……一次睇清。",
            icon = "📖",
            sections = terms.map { it.term to it.meaning },
        ),
    )

    /**
     * Only names are unique. Work titles repeat across artists (搜書院 and 帝女花 each appear twice), so
     * a title cannot key a list. years is free text and may be open-ended, as in 1928–.
     */
    val artists: List<FamousArtist> = listOf(
        FamousArtist(
            name = "薛覺先",
            years = "1904–1956",
            role = "文武生",
            school = "薛腔",
            intro = "人稱「萬能老倌」，改革粵劇唱腔同舞台，開創薛派。",
            works = listOf("胡不歸", "白金龍"),
        ),
        FamousArtist(
            name = "馬師曾",
            years = "1900–1964",
            role = "丑生",
            school = "馬腔",
            intro = "以「乞兒喉」聞名，同薛覺先並稱「薛馬爭雄」。",
            works = listOf("苦鳳鶯憐", "搜書院"),
        ),
        FamousArtist(
            name = "紅線女",
            years = "1924–2013",
            role = "花旦",
            school = "紅腔",
            intro = "嗓音清亮，自創「紅腔」，係粵劇花旦代表人物。",
            works = listOf("昭君出塞", "搜書院"),
        ),
        FamousArtist(
            name = "任劍輝",
            years = "1913–1989",
            role = "文武生",
            school = "任腔",
            intro = "「戲迷情人」，同白雪仙合演唐滌生多部名劇。",
            works = listOf("帝女花", "紫釵記"),
        ),
        FamousArtist(
            name = "白雪仙",
            years = "1928–",
            role = "花旦",
            school = "仙腔",
            intro = "仙鳳鳴劇團台柱，演出精雕細琢。",
            works = listOf("帝女花", "再世紅梅記"),
        ),
    )
}
